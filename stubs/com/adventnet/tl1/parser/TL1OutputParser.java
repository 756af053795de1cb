// Stand-in for the TL1 API's parsing of output messages: header line, identification line, quoted text lines, comments and error codes, terminator.
package com.adventnet.tl1.parser;

import java.util.StringTokenizer;
import java.util.Vector;

import com.adventnet.tl1.message.TL1Header;
import com.adventnet.tl1.message.TL1Line;

abstract class TL1OutputParser {

    String text;
    TL1Header header;
    String identification;
    Vector textBlock = new Vector();
    char terminator;

    /** Parses the parts every output message has; the identification line is left to the subclass. */
    TL1OutputParser(String message) throws Exception {
        text = message.trim();
        if (text.length() == 0 || (text.charAt(text.length() - 1) != ';' && text.charAt(text.length() - 1) != '>')) {
            throw new Exception("A TL1 output message ends with ; or >");
        }
        terminator = text.charAt(text.length() - 1);
        StringTokenizer lines = new StringTokenizer(text.substring(0, text.length() - 1), "\r\n");
        if (lines.countTokens() < 2) {
            throw new Exception("A TL1 output message has a header and an identification line");
        }
        String[] fields = lines.nextToken().trim().split("\\s+");
        if (fields.length != 3 || !fields[1].matches("\\d{2}-\\d{2}-\\d{2}") || !fields[2].matches("\\d{2}:\\d{2}:\\d{2}")) {
            throw new Exception("The header is not <SID> <YY-MM-DD> <HH:MM:SS>");
        }
        header = new TL1Header(fields[0], fields[1], fields[2]);
        identification = lines.nextToken().trim();
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken().trim();
            if (line.length() > 1 && line.startsWith("\"") && line.endsWith("\"")) {
                textBlock.addElement(new TL1Line(line.substring(1, line.length() - 1)));
            } else if (line.length() > 0 && !(line.startsWith("/*") && line.endsWith("*/")) && !line.matches("[A-Z]{4}")) {
                throw new Exception("Not a quoted line, a comment or an error code: " + line);
            }
        }
    }
}
