// Stand-in for a Windows host running a script with cscript: the script named must exist; the WMI query of wmiget.vbs (machine, user, password, namespace, WQL) is answered from the data the host holds, <WINDOWS_HOSTS>/<machine>/<WMI class> (tab-separated, a header of property names; lines starting with # are comments), and printed as wmiget.vbs prints it (the properties in the order WMI lists them, by name).
package host;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WindowsHost {

    public static void main(String[] args) throws Exception {
        System.out.print("Microsoft (R) Windows Script Host Version 5.6\r\nCopyright (C) Microsoft Corporation 1996-2001. All rights reserved.\r\n\r\n");
        // The script file is only checked to exist and is never run, unlike cscript, which
        // executes it; the answer comes from the host data whatever the script holds.
        if (args.length < 1 || !new File(args[0]).isFile()) {
            System.out.print("Input Error: Can not find script file \"" + (args.length < 1 ? "" : new File(args[0]).getAbsolutePath()) + "\".\r\n");
            return;
        }
        String hosts = System.getenv("WINDOWS_HOSTS") == null ? "stubs/windows-hosts" : System.getenv("WINDOWS_HOSTS");
        Matcher wql = Pattern.compile("SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)\\s*(?:WHERE\\s+(.*))?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(args[5].trim());
        // User, password and namespace (arguments 2 to 4) are never read, so no logon or namespace
        // check is made as a real WMI connection would make.
        File machine = new File(hosts, args[1]);
        if (!machine.isDirectory()) {
            System.out.print("Error 0x800706BA: The RPC server is unavailable.\r\n");
            return;
        }
        if (!wql.matches()) {
            System.out.print("Error 0x80041017: Invalid query\r\n");
            return;
        }
        File data = new File(machine, wql.group(2));
        if (!data.isFile()) {
            System.out.print("Error 0x80041010: Invalid class\r\n");
            return;
        }
        List lines = Files.readAllLines(data.toPath());
        while (((String) lines.get(0)).startsWith("#")) {
            lines.remove(0);
        }
        String[] header = ((String) lines.get(0)).split("\t", -1);
        String[] asked = wql.group(1).trim().equals("*") ? header : wql.group(1).split(",");
        TreeMap columns = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        for (int c = 0; c < asked.length; c++) {
            if (column(header, asked[c].trim()) < 0) {
                System.out.print("Error 0x80041017: Invalid query\r\n");
                return;
            }
            columns.put(asked[c].trim(), Integer.valueOf(column(header, asked[c].trim())));
        }
        StringBuffer out = new StringBuffer();
        for (int l = 1; l < lines.size(); l++) {
            String[] row = ((String) lines.get(l)).split("\t", -1);
            if (((String) lines.get(l)).trim().length() == 0 || !matches(header, row, wql.group(3))) {
                continue;
            }
            if (out.length() == 0) {
                for (Iterator i = columns.values().iterator(); i.hasNext();) {
                    out.append(header[((Integer) i.next()).intValue()]).append('\t');
                }
                out.append("\r\n");
            }
            for (Iterator i = columns.values().iterator(); i.hasNext();) {
                String value = row[((Integer) i.next()).intValue()];
                out.append(value.length() == 0 ? " " : value).append('\t');
            }
            out.append("\r\n");
        }
        System.out.print(out);
    }

    private static int column(String[] header, String name) {
        for (int i = 0; i < header.length; i++) {
            if (header[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Conditions "Property = 'text'" or "Property = number" joined by AND; WQL doubles a backslash in a text. */
    private static boolean matches(String[] header, String[] row, String where) {
        if (where == null || where.trim().length() == 0) {
            return true;
        }
        // WQL also allows OR, LIKE and other comparisons; here any condition not of the form
        // Property = value makes the row fail, so such queries return no rows.
        String[] conditions = where.trim().split("(?i)\\s+AND\\s+");
        for (int i = 0; i < conditions.length; i++) {
            Matcher m = Pattern.compile("(\\w+)\\s*=\\s*(?:'((?:[^'])*)'|\"([^\"]*)\"|(\\S+))").matcher(conditions[i].trim());
            if (!m.matches() || column(header, m.group(1)) < 0) {
                return false;
            }
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            if (!row[column(header, m.group(1))].equalsIgnoreCase(value.replace("\\\\", "\\"))) {
                return false;
            }
        }
        return true;
    }
}
