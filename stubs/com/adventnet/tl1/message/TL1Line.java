// Stand-in for the TL1 API's line of a text block: its blocks (separated by ':'), each a row of parameters (separated by ','), "name=value" or positional.
package com.adventnet.tl1.message;

import java.util.Vector;

public class TL1Line {

    private Vector block = new Vector();

    /** The text between the quotes of a text line, e.g. AID-1:CR,LOS,SA:DESCR=\"loss of signal\". */
    public TL1Line(String text) {
        Vector blocks = split(text, ':');
        for (int i = 0; i < blocks.size(); i++) {
            Vector params = split((String) blocks.elementAt(i), ',');
            Vector row = new Vector();
            for (int j = 0; j < params.size(); j++) {
                String param = ((String) params.elementAt(j)).trim();
                int eq = param.indexOf('=');
                if (eq > 0 && !param.startsWith("\\\"")) {
                    row.addElement(new TL1Param(param.substring(0, eq), param.substring(eq + 1)));
                } else if (param.length() > 0) {
                    row.addElement(new TL1Param(null, param));
                }
            }
            block.addElement(row);
        }
    }

    /** A Vector of blocks, each a Vector of TL1Params. */
    public Vector getBlock() {
        return block;
    }

    /** The parts of text between the separators that stand outside quoted strings ("..." or \"...\"). */
    public static Vector split(String text, char separator) {
        Vector parts = new Vector();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == separator && !quoted) {
                parts.addElement(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.addElement(text.substring(start));
        return parts;
    }
}
