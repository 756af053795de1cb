/*
 * Builds scheduled report PDFs with iText in two steps: getPDFRootElementForReport writes a small
 * DOM layout of ROW and COLUMN elements, taking the table's column names, widths and style flags
 * from getColumnsForReports, and convertXML2PDF walks that layout and renders each COLUMN through
 * addCellToTable. The data rows are not stored in the DOM; the caller passes them to
 * convertXML2PDF as a Vector, and addCellToTable hands them to generateTable or to one of the
 * disk-usage or availability generators, chosen by the TABLETYPE flag. Unless the report name is
 * "reports", convertXML2PDF first adds an availability summary from addtable: a JFreeChart pie
 * saved as a temporary PNG, embedded, then deleted, followed by a statistics table. getCustomPDF
 * is a separate path that lays already-rendered chart images out two per row. Both paths set the
 * logo header from addHeader and the numbered footer from addFooter before opening the document.
 */
package com.adventnet.me.opmanager.server.ScheduleReports;

import com.adventnet.me.opmanager.chart.PieChart;
import com.adventnet.me.opmanager.server.report.AvailabilityStatistics;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds no per-instance state; the only shared state is the static separator and the two static
 * fonts, so instances and static calls can be mixed freely.
 */
public class SchedulePDFUtil {

    static Properties sysProp = System.getProperties();
    /**
     * Path separator read from the file.separator system property; addHeader uses it to build the
     * logo path and getCustomPDF uses it to build the image paths.
     */
    static String fileSep = sysProp.getProperty("file.separator");

    /**
     * Returns a detached PDF root with three ROW children in render order: a HEADING cut out of
     * the logo template, a TEXT row holding headingMessage, and a DISPLAY_TABLE row whose
     * attributes describe the data table. convertXML2PDF only reads it back with
     * getElementsByTagName, so the root never needs to be attached to the Document that created
     * it.
     */
    public Element getPDFRootElementForReport(String reportName, String logo, String headingMessage) throws Exception {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        Document document = docBuilder.newDocument();
        Element root = document.createElement("PDF");

        Element headerRow = document.createElement("ROW");

        Element headerCol = document.createElement("COLUMN");
        headerCol.setAttribute("TYPE", "HEADING");

        // The heading is the text between the two placeholders: it starts one character after the
        // six-character "${top}" and stops two characters before "${time}". For example,
        // "${top}=Title, ${time}" has "${top}" at 0 and "${time}" at 14, so substring(7, 12) gives
        // "Title". If either placeholder is missing, the heading stays empty.
        String headerText = "";
        int startIndex = logo.indexOf("${top}");
        int endIndex = logo.indexOf("${time}");
        if (startIndex != -1 && endIndex != -1) {
            headerText = logo.substring(startIndex + 7, endIndex - 2);
        }

        headerCol.setAttribute("VALUE", headerText);

        headerRow.appendChild(headerCol);

        Element headingMsgRow = document.createElement("ROW");
        Element headingCol = document.createElement("COLUMN");
        headingCol.setAttribute("TYPE", "TEXT");
        headingCol.setAttribute("VALUE", headingMessage);
        headingMsgRow.appendChild(headingCol);

        Element dataRow = document.createElement("ROW");

        // The NO_DATA_FOUND_MESSAGE text is shown in place of the table when the caller's row
        // Vector is null or empty.
        Element displayTableCol = document.createElement("COLUMN");
        displayTableCol.setAttribute("TYPE", "DISPLAY_TABLE");
        displayTableCol.setAttribute("NO_DATA_FOUND_MESSAGE", "No data Available");
        displayTableCol.setAttribute("KEY", "tableList");

        // COLUMN_NAMES and COLUMN_WIDTHS are always present in props, though possibly empty, so
        // their null checks below always pass. The other three flags exist only for some reports;
        // when a flag is left unset, DOM getAttribute later returns "" for it, and the consumers
        // treat that as not "Yes" or "No" and as no table type.
        Properties props = getColumnsForReports(reportName, headingMessage);
        String columnNames = props.getProperty("COLUMN_NAMES");
        String columnWidths = props.getProperty("COLUMN_WIDTHS");
        String hasDisplay = props.getProperty("HAS_DISPLAY");
        String imgReqd = props.getProperty("IMGREQD");
        String tableType = props.getProperty("TABLETYPE");

        if (columnNames != null) {
            displayTableCol.setAttribute("COLUMN_NAMES", columnNames);
        }
        if (columnWidths != null) {
            displayTableCol.setAttribute("COLUMN_WIDTHS", columnWidths);
        }
        if (hasDisplay != null) {
            displayTableCol.setAttribute("HAS_DISPLAY", hasDisplay);
        }
        if (imgReqd != null) {
            displayTableCol.setAttribute("IMGREQD", imgReqd);
        }
        if (tableType != null) {
            displayTableCol.setAttribute("TABLETYPE", tableType);
        }
        dataRow.appendChild(displayTableCol);

        // convertXML2PDF renders ROWs in document order, so this order puts the heading first,
        // then the message, then the data table.
        root.appendChild(headerRow);
        root.appendChild(headingMsgRow);
        root.appendChild(dataRow);
        return root;

    }

    /**
     * Maps a report name to its comma-separated column titles and matching widths, plus optional
     * flags: IMGREQD draws a percentage bar in the last column, HAS_DISPLAY "No" decides how many
     * value cells generateTable prints, and TABLETYPE picks a specialised generator. The checks
     * are independent ifs run in sequence, so a later match overwrites an earlier one. A name that
     * matches nothing gets empty names and widths. The number of titles must equal the number of
     * widths, or setWidths fails in the generator and the table keeps equal column widths.
     */
    public Properties getColumnsForReports(String reportName, String heading) {
        Properties props = new Properties();
        String columnNames = "";
        String columnWidths = "";

        if (reportName.equals("Utilization_Report")) {
            // The trailing ", " becomes a one-space title, giving a blank-headed fifth column
            // where generateTable draws the bar for the Avg value.
            columnNames = "Device Name,Min,Max,Avg, ";
            columnWidths = "40,10,10,10,30";
            props.put("IMGREQD", "Yes");
        }
        Vector columnReqReports = new Vector();
        columnReqReports.addElement("Interface_In_Traffic_Report");
        columnReqReports.addElement("Interface_Out_Traffic_Report");
        columnReqReports.addElement("Interface_In_Utilization_Report");
        columnReqReports.addElement("Interface_Out_Utilization_Report");
        columnReqReports.addElement("Interface_In_Error_Report");
        columnReqReports.addElement("Interface_Out_Error_Report");
        columnReqReports.addElement("SwitchPorts_In_Traffic_Report");
        columnReqReports.addElement("SwitchPorts_Out_Traffic_Report");
        columnReqReports.addElement("SwitchPorts_In_Error_Report");
        columnReqReports.addElement("SwitchPorts_Out_Error_Report");
        columnReqReports.addElement("SwitchPorts_In_Utilization_Report");
        columnReqReports.addElement("SwitchPorts_Out_Utilization_Report");

        // All twelve interface and switch-port reports share five plain columns. The utilization
        // ones switch to six columns, the sixth being the blank-titled bar column, and their
        // widths list is replaced to match.
        if (columnReqReports.contains(reportName)) {
            columnNames = "Device Name,Interface/Port,Min,Max,Avg";
            columnWidths = "35,35,10,10,10";
            props.put("HAS_DISPLAY", "No");
            if (reportName.indexOf("Utilization") != -1) {
                props.put("IMGREQD", "Yes");
                columnNames = "Device Name,Interface/Port,Min,Max,Avg, ";
                columnWidths = "30,10,10,10,10,30";
            }
        }
        // This is a substring match, so any report whose name contains "Inventory" gets these five
        // columns.
        if (reportName.indexOf("Inventory") != -1) {
            columnNames = "Name,IP Adress,OS, RAM(in MB), Disk(in GB)";
            columnWidths = "30,25,15,15,15";
            props.put("HAS_DISPLAY", "No");
        }
        if (reportName.equals("ResponseTime_Report")) {
            columnNames = "Name,Min,Max,Avg";
            columnWidths = "40,20,20,20";
            props.put("HAS_DISPLAY", "No");

        }
        if (reportName.equals("Disk_Usage_Report")) {
            columnNames = "Device Name,Partition,Used Space,Free Space,Total Space,Disk Space Used Percentage(%)";
            columnWidths = "30,20,10,10,10,20";
            props.put("HAS_DISPLAY", "No");
            // The heading passed down from getPDFRootElementForReport decides the layout: a
            // heading containing "All" selects the seven-column AllDiskUsage table, whose last
            // column is the usage bar, and every other heading keeps the plain six-column table.
            if (heading.indexOf("All") != -1) {
                columnNames = "Device Name,Partition,Used Space,Free Space,Total Space,Disk Space Used Percentage(%), ";
                columnWidths = "30,14,9,9,9,9,20";
                props.put("IMGREQD", "Yes");
                props.put("TABLETYPE", "AllDiskUsage");
            }
        }

        // The TABLETYPE values set in this block and the next two route the rows to
        // generateAvailabilityTable or to generateDeviceAvailabilityReport. Each of those methods
        // picks fixed element positions out of every row Vector to fill these columns.
        if (reportName.equals("Server_Availability_Report") || reportName.equals("AllDevices_Availability_Report")) {
            columnNames = "Device Name,Total Down Time,MTTR,MTBF,UpTime Percentage";
            columnWidths = "30,15,15,15,25";
            props.put("IMGREQD", "Yes");
            props.put("HAS_DISPLAY", "No");
            props.put("TABLETYPE", "ServerAvailability");
        }
        if (reportName.equals("Device_Availability_Report")) {
            columnNames = "Options,Total Down Time,MTTR,MTBF,UpTime Percentage";
            columnWidths = "30,20,15,15,20";
            props.put("IMGREQD", "Yes");
            props.put("HAS_DISPLAY", "No");
            props.put("TABLETYPE", "DeviceAvailability");
        }
        if (reportName.equals("RouterInterface_Availability_Report")) {
            columnNames = "Router Name,Interface Name,Description,Total Down Time,MTTR,MTBF,UpTime Percentage";
            columnWidths = "25,10,15,10,10,10,20";
            props.put("IMGREQD", "Yes");
            props.put("HAS_DISPLAY", "No");
            props.put("TABLETYPE", "InterfaceAvailability");
        }
        // The node and interface list reports have no bar and print all three columns, because
        // HAS_DISPLAY is "No" and IMGREQD is unset.
        Vector reportsDown = new Vector();
        reportsDown.addElement("Down_Interfaces_Report");
        reportsDown.addElement("Down_Nodes_Report");
        reportsDown.addElement("Managed_Nodes_Report");
        reportsDown.addElement("UnManaged_Nodes_Report");
        if (reportsDown.contains(reportName)) {
            columnNames = "Device Name,IP Address,Category ";
            columnWidths = "40,30,30";
            props.put("HAS_DISPLAY", "No");
        }
        props.put("COLUMN_NAMES", columnNames);
        props.put("COLUMN_WIDTHS", columnWidths);
        return props;
    }

    /**
     * Writes filename from a layout built by getPDFRootElementForReport. The table rows come from
     * listOfElements, and timeRange is used only by the availability summary. A null layout writes
     * nothing. Any exception is printed rather than thrown, so a caller cannot tell a failed file
     * from a finished one. The finally block closes the document if it is still open, so the
     * output stream is not left open after a failure.
     */
    public static void convertXML2PDF(Element element, String filename, Vector listOfElements, String reportName, String timeRange) throws Exception {
        if (element == null) {
            return;
        }

        // Uses an A4 page with margins of 10 on the left and right, 40 at the top, which leaves
        // room for the logo header, and 20 at the bottom.
        com.lowagie.text.Document document = new com.lowagie.text.Document(PageSize.A4, 10, 10, 40, 20);
        try {

            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(filename));
            // Header and footer are installed before open() so that they apply from the first page
            // onward.
            addHeader(document);
            addFooter(document);
            document.open();

            NodeList rows = element.getElementsByTagName("ROW");

            int rowlength = rows.getLength();
            // The availability pie and statistics are added before any ROW, so they appear above
            // the report heading. A reportName of "reports" in any case skips them.
            if (!reportName.equalsIgnoreCase("reports")) {
                addtable(document, reportName, timeRange);
            }
            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setBorderWidth(3);
            for (int i = 0; i < rowlength; i++) {
                Element rowEl = ((Element) rows.item(i));
                NodeList cols = rowEl.getElementsByTagName("COLUMN");
                int collength = cols.getLength();
                // Each ROW gets a fresh table with one column per COLUMN element. Borders are off
                // for cells added as plain Phrases, which the TEXT and HEADING branches use.
                // addCellToTable adds this table to the document itself, so nothing is added here
                // after the inner loop.
                table = new PdfPTable(collength);
                table.getDefaultCell().setBorderWidth(0);
                for (int j = 0; j < collength; j++) {
                    Element colEl = ((Element) cols.item(j));
                    addCellToTable(colEl, table, listOfElements, document);
                }
            }
            document.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (document.isOpen()) {
                try {
                    document.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds an uptime pie chart and a statistics table for reportName over the named timeRange,
     * using AvailabilityStatistics. Only five range names are recognised. With any other name
     * props stays empty, parseFloat(null) throws, and the catch prints the error, so the document
     * gets no summary. Every failure is caught here, so the caller always carries on with the rest
     * of the report.
     */
    public static void addtable(com.lowagie.text.Document document, String reportName, String timeRange) {
        try {
            float upPercentage = 0f;

            // The hours, minutes and seconds are zeroed to give today's midnight, which is the
            // start of the "Today", "Yesterday" and "This Month" ranges; today keeps the current
            // time as the end point.
            Date date = new Date();
            date.setHours(00);
            date.setMinutes(00);
            date.setSeconds(00);
            Date today = new Date();
            long startTime = 0;
            long endTime = 0;
            AvailabilityStatistics availability = AvailabilityStatistics.getInstance();
            Properties props = new Properties();
            Vector vec = new Vector();
            String txt = "";
            if (timeRange.equalsIgnoreCase("Today")) {
                startTime = date.getTime();
                endTime = today.getTime();

                vec = availability.getAvailabilityStatistics(reportName, "Device", startTime, endTime).getDataVector();
                props = availability.getAvailability(reportName, "Device", startTime, endTime);
                txt = "Today's Availability";
            }
            if (timeRange.equalsIgnoreCase("Yesterday")) {
                // The range runs from midnight minus 86,400,000 ms, which is the previous
                // midnight, up to today's midnight.
                startTime = date.getTime() - (24 * 60 * 60 * 1000);
                endTime = startTime + (24 * 60 * 60 * 1000);

                vec = availability.getAvailabilityStatistics(reportName, "Device", startTime, endTime).getDataVector();
                props = availability.getAvailability(reportName, "Device", startTime, endTime);
                txt = "Yesterday's Availability";
            }
            if (timeRange.equalsIgnoreCase("Last 7 days")) {
                endTime = today.getTime();
                // 7 × 86,400,000 = 604,800,000 ms, which still fits in an int, so this product
                // needs no long literal.
                startTime = endTime - (7 * 24 * 60 * 60 * 1000);

                vec = availability.getAvailabilityStatistics(reportName, "Device", startTime, endTime).getDataVector();
                props = availability.getAvailability(reportName, "Device", startTime, endTime);
                txt = "Last 7 days Availability";
            }
            if (timeRange.equalsIgnoreCase("Last 30 days")) {
                endTime = today.getTime();
                // 30 × 86,400,000 = 2,592,000,000 ms, which is more than the int maximum of
                // 2,147,483,647, so the 30L keeps the product in long arithmetic.
                startTime = endTime - (30L * 24 * 60 * 60 * 1000);

                vec = availability.getAvailabilityStatistics(reportName, "Device", startTime, endTime).getDataVector();
                props = availability.getAvailability(reportName, "Device", startTime, endTime);
                txt = "Last 30 days Availability";
            }
            if (timeRange.equalsIgnoreCase("This Month")) {
                endTime = today.getTime();

                // Moving the midnight date to day 1 makes the range run from the first of this
                // month at 00:00 until now.
                date.setDate(1);
                startTime = date.getTime();
                vec = availability.getAvailabilityStatistics(reportName, "Device", startTime, endTime).getDataVector();
                props = availability.getAvailability(reportName, "Device", date.getTime(), endTime);
                txt = "This month's Availability";
            }

            // The chart and both tables depend on the UpPercentage property. If it is missing or
            // not numeric, the catch at the end ends the method and nothing is added to the
            // document.
            upPercentage = Float.parseFloat(props.getProperty("UpPercentage"));
            float upPer = upPercentage;
            float downPer = 100 - upPercentage;
            DefaultPieDataset dataset = new DefaultPieDataset();

            // The slice keys have the value appended because a pie dataset keys its slices by
            // name. For example, 97.5 produces the slices "up97.5" and "down2.5", and two slices
            // that shared one name would overwrite each other.
            dataset.setValue(new StringBuffer("up").append(upPer).toString(), upPer);
            dataset.setValue(new StringBuffer("down").append(downPer).toString(), downPer);
            String title = "";
            PieChart chart = new PieChart();
            chart.setBackground(Color.white);
            ((PiePlot) chart.getPlot()).setDataset(dataset);
            chart.set3Deffect(true);
            ((PiePlot) chart.getPlot()).setSectionPaint(0, Color.green);
            ((PiePlot) chart.getPlot()).setSectionPaint(1, Color.red);
            chart.getPlot().setForegroundAlpha(0.6f);
            chart.setTitleText(title);
            ((PiePlot3D) chart.getPlot()).setInteriorGap(0.33);
            chart.setTitleFont(new java.awt.Font("Verdena", java.awt.Font.BOLD, 0));
            chart.setPlotSectionLabelType(PieChart.PERCENT_LABELS);
            chart.setPlotOutlineColor(Color.BLUE);
            JFreeChart jf = chart.getChart();
            jf.setBackgroundPaint(Color.white);
            ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
            // Renders the chart at 270×200 into a uniquely named PNG. Only the file name comes
            // back, so the next line rebuilds the full path under the Reports directory.
            String name = saveImageAsPng(jf, info, 270, 200);
            final String imgfile = new StringBuffer(NmsUtil.AIM_ROOT).append(File.separator).append("Reports").append(File.separator).append(name).toString();
            // Below 100% the table has three columns: a title spanning the row, the three downtime
            // headers, the downtime rows from vec, and then three label/value rows. Exactly 100%
            // uses the two-column layout below. A value above 100 adds neither the chart nor a
            // table.
            if (upPercentage < 100) {
                PdfPTable table1 = new PdfPTable(3);
                addImage(document, imgfile);
                // addImage has already read the PNG into the document's image, so the temporary
                // file can be removed at once.
                new File(imgfile).delete();
                String days = "today";
                PdfPCell title1 = new PdfPCell(new Paragraph(txt, new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                title1.setColspan(3);
                table1.addCell(title1);
                table1.addCell("Downtime from");
                table1.addCell("Downtime to");
                table1.addCell("Total Downtime");
                // The cells of each inner Vector are appended in order, so a row with three values
                // fills one table line under "Downtime from", "Downtime to" and "Total Downtime".
                for (int i = 0; i < vec.size(); i++) {
                    Vector value = (Vector) vec.get(i);
                    for (int j = 0; j < value.size(); j++) {
                        PdfPCell pdftext = new PdfPCell(new Paragraph(value.get(j).toString(), new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                        table1.addCell(pdftext);
                    }
                }
                PdfPCell percent1 = new PdfPCell(new Paragraph("UpTime Percentage", new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                // The label spans two of the three columns so that the label and its single value
                // cell complete one table row.
                percent1.setColspan(2);
                table1.addCell(percent1);
                PdfPCell percent2 = new PdfPCell(new Paragraph(props.getProperty("UpPercentage"), new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                table1.addCell(percent2);
                PdfPCell mttr1 = new PdfPCell(new Paragraph("MTTR", new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                mttr1.setColspan(2);
                table1.addCell(mttr1);
                PdfPCell mttr2 = new PdfPCell(new Paragraph(props.getProperty("MTTR"), new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                table1.addCell(mttr2);
                PdfPCell mtbf1 = new PdfPCell(new Paragraph("MTBF", new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                mtbf1.setColspan(2);
                table1.addCell(mtbf1);
                PdfPCell mtbf2 = new PdfPCell(new Paragraph(props.getProperty("MTBF"), new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                table1.addCell(mtbf2);
                document.add(table1);
            } else if (upPercentage == 100) {
                // Full uptime has no outage rows, so this layout shows the total DownTime property
                // in place of the from/to list, next to the uptime, MTTR and MTBF figures.
                PdfPTable table = new PdfPTable(2);
                addImage(document, imgfile);
                new File(imgfile).delete();
                String days = "today";
                PdfPCell title1 = new PdfPCell(new Paragraph(txt, new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                title1.setColspan(2);
                table.addCell(title1);
                PdfPCell percent1 = new PdfPCell(new Paragraph("UpTime Percentage", new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                table.addCell(percent1);
                PdfPCell percent2 = new PdfPCell(new Paragraph(props.getProperty("UpPercentage"), new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                table.addCell(percent2);
                percent2.setColspan(2);
                PdfPCell down1 = new PdfPCell(new Paragraph("Downtime", new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                table.addCell(down1);
                PdfPCell down2 = new PdfPCell(new Paragraph(props.getProperty("DownTime"), new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                table.addCell(down2);
                down2.setColspan(2);
                PdfPCell mttr1 = new PdfPCell(new Paragraph("MTTR", new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                table.addCell(mttr1);
                PdfPCell mttr2 = new PdfPCell(new Paragraph(props.getProperty("MTTR"), new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                table.addCell(mttr2);
                mttr2.setColspan(2);
                PdfPCell mtbf1 = new PdfPCell(new Paragraph("MTBF", new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                table.addCell(mtbf1);
                PdfPCell mtbf2 = new PdfPCell(new Paragraph(props.getProperty("MTBF"), new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0))));
                table.addCell(mtbf2);
                document.add(table);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Save chart as PNG image
     *
     * @param chart The chart to draw
     * @param info Optional ChartRenderingInfo instance
     * @param width The image width
     * @param height The image height
     * @return The filename the image was saved as
     * @throws IOException if the image file cannot be created or written
     */
    public static String saveImageAsPng(JFreeChart chart, ChartRenderingInfo info, int width, int height)
            throws IOException {
        // createTempFile throws IOException if the target directory does not exist, so the Reports
        // directory is created first.
        createJfreeDir();
        // The "repimg-" prefix and the generated suffix give every call its own file, so charts
        // rendered by concurrent reports do not overwrite one another.
        File tempFile = File.createTempFile("repimg-", ".png", new File(NmsUtil.AIM_ROOT + File.separator + "Reports" + File.separator));
        ChartUtilities.saveChartAsPNG(tempFile, chart, width, height, info);
        return tempFile.getName();
    }

    /**
     * Makes sure the Reports directory under PureUtils.rootDir exists, creating any missing parent
     * directories; an existing directory is left as it is.
     */
    protected static void createJfreeDir() {
        final String separator = "/";
        StringBuffer sb = new StringBuffer();
        sb.append("Reports").append(separator);
        String jfreeTmpDir = sb.toString();
        if (jfreeTmpDir == null) {
            throw new RuntimeException("Temporary directory system property (java.io.tmpdir) is null");
        }
        jfreeTmpDir = new StringBuffer().append(PureUtils.rootDir).append(jfreeTmpDir).toString();
        File tempDir = new File(jfreeTmpDir);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
    }

    /**
     * Loads the image at imagePath, scales it to fit 300×115 without changing its aspect ratio,
     * and adds it with text wrapping. A missing or unreadable file is printed and leaves the
     * document unchanged.
     */
    public static void addImage(com.lowagie.text.Document document, String imagePath) {
        try {
            Image img = Image.getInstance(imagePath);
            img.scaleToFit(300f, 115f);
            img.setAlignment(Image.TEXTWRAP);
            document.add(img);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same kind of image at a smaller 200×105 fit, for use inside a cell. It returns
     * null when loading fails, so callers must check the result before adding it.
     */
    public static Image addImagetocell(com.lowagie.text.Document document, String imagePath) {
        Image img = null;
        try {
            img = Image.getInstance(imagePath);
            img.scaleToFit(200f, 105f);
            img.setAlignment(Image.TEXTWRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Puts the logo image from the web client's images directory into every page header. If the
     * logo cannot be loaded, the error is printed and the pages simply have no header.
     */
    public static void addHeader(com.lowagie.text.Document document) {
        try {
            Image img = Image.getInstance(new StringBuffer(NmsUtil.AIM_ROOT).append(
                    fileSep).append("webclient").append(
                    fileSep).append("devices").append(
                    fileSep).append("images").append(
                    fileSep).append("opmanager_logo.gif").toString());

            img.scaleToFit(130f, 50f);
            img.setAlignment(Image.ALIGN_LEFT);

            // Wrapping the image in a Chunk with zero offsets lets it sit inside a Phrase, which
            // is what HeaderFooter accepts.
            Chunk chunk = new Chunk(img, 0, 0);
            Phrase phrase = new Phrase(chunk);
            // The false argument leaves out the page number, and the white border keeps the header
            // free of a visible rule.
            HeaderFooter header = new HeaderFooter(phrase, false);
            header.setBorderColor(new Color(255, 255, 255));
            document.setHeader(header);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void addFooter(com.lowagie.text.Document document) {
        Font font = new Font(Font.HELVETICA, 10, Font.NORMAL, new Color(0, 0, 0));
        // The true argument makes the library append the current page number after this text, so
        // page 3 ends in "Page: 3".
        HeaderFooter footer = new HeaderFooter(new Phrase("ManageEngine OpManager - Page: ", font), true);
        footer.setBorder(com.lowagie.text.Rectangle.NO_BORDER);
        footer.setAlignment(com.lowagie.text.Element.ALIGN_CENTER);
        document.setFooter(footer);

    }

    /**
     * Renders one layout COLUMN according to its TYPE attribute. TEXT and HEADING add their cells
     * to the row table and then add that table to the document at once. DISPLAY_TABLE ignores the
     * row table unless there is no data, and builds its own full-width table from listOfElements.
     * A TYPE that matches no branch adds nothing.
     */
    private static void addCellToTable(Element columnElement, PdfPTable table, Vector listOfElements, com.lowagie.text.Document document) throws Exception {
        String type = columnElement.getAttribute("TYPE");
        if (type.equals("IMAGE")) {
            //Cell is an image
            float height = Float.parseFloat(columnElement.getAttribute("HEIGHT"));
            String cellPercent = columnElement.getAttribute("PERCENT");
            String xpos = columnElement.getAttribute("HORIZONTAL_ALIGNMENT");
            String ypos = columnElement.getAttribute("VERTICAL_ALIGNMENT");
            int hAlign = 0;
            int vAlign = 4;
            if (xpos != null && !xpos.equals("")) {
                hAlign = Integer.parseInt(xpos);
            }
            if (ypos != null && !ypos.equals("")) {
                vAlign = Integer.parseInt(ypos);
            }
            String percent = "70";
            if (cellPercent != null && !cellPercent.equals("")) {
                percent = cellPercent;
            }
            String text = columnElement.getAttribute("TEXT");
        } else if (type.equals("TEXT")) {
            String value = columnElement.getAttribute("VALUE");
            Phrase ph = new Phrase(value, new Font(Font.HELVETICA, 12, Font.NORMAL, new Color(0, 0, 0)));
            PdfPCell vdoCell = new PdfPCell(ph);
            vdoCell.setHorizontalAlignment(5);
            // The message is added as a Phrase, not as a PdfPCell, so it takes the borderless
            // default cell set up in convertXML2PDF.
            table.addCell(ph);
            // The white-bordered blank cell forms an extra line of space under the message before
            // the next ROW.
            PdfPCell cellHeading = new PdfPCell(new Phrase(" "));
            cellHeading.setBorderColor(new Color(255, 255, 255));
            table.addCell(cellHeading);
            document.add(table);


        } else if (type.equals("HEADING")) {
            //Heading message is a text with different characteristics
            String value = columnElement.getAttribute("VALUE");
            // The heading is 14-point bold and centred, against the 12-point normal body text, and
            // its white border hides the cell outline.
            PdfPCell cellHeading = new PdfPCell(new Phrase(value, new Font(Font.HELVETICA, 14, Font.BOLD, new Color(0, 0, 0))));
            cellHeading.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
            cellHeading.setBorderColor(new Color(255, 255, 255));
            table.addCell(cellHeading);
            document.add(table);

        } else if (type.equals("DISPLAY_TABLE")) {
            // Absent attributes come back as empty strings from DOM getAttribute, so each flag
            // below is compared by value rather than relying on null.
            String key = columnElement.getAttribute("KEY");
            String nodataFoundMessage = columnElement.getAttribute("NO_DATA_FOUND_MESSAGE");
            String columnValues = columnElement.getAttribute("COLUMN_KEYS");
            String columnNames = columnElement.getAttribute("COLUMN_NAMES");
            String columnWidths = columnElement.getAttribute("COLUMN_WIDTHS");
            String hasDisplay = columnElement.getAttribute("HAS_DISPLAY");
            String imageNeeeded = columnElement.getAttribute("IMGREQD");
            String tableType = columnElement.getAttribute("TABLETYPE");

            boolean imgNeededToDisplay = false;
            // Only the exact value "Yes" turns on the percentage bar; "" or any other value leaves
            // it off.
            if (imageNeeeded != null && imageNeeeded.equals("Yes")) {
                imgNeededToDisplay = true;
            }
            if (hasDisplay == null) {
                hasDisplay = "Yes";
            }

            // The data rows come from the caller's Vector, not from the DOM. A null or empty
            // Vector prints the no-data message in the row table instead of a data table.
            Vector valueVector = listOfElements;
            if (valueVector == null || valueVector.size() == 0) {
                table.addCell(new Phrase(nodataFoundMessage, cellFont));
                document.add(table);
            } else {
                //Table is populated
                if (tableType != null && tableType.equals("AllDiskUsage")) {
                    generateAllDiskUsageTable(valueVector, columnNames, columnValues, columnWidths, imgNeededToDisplay, hasDisplay, document);
                } else if (tableType != null && tableType.equals("ServerAvailability")) {
                    generateAvailabilityTable(valueVector, columnNames, columnValues, columnWidths, imgNeededToDisplay, hasDisplay, document, "ServerAvailability");
                } else if (tableType != null && tableType.equals("InterfaceAvailability")) {
                    generateAvailabilityTable(valueVector, columnNames, columnValues, columnWidths, imgNeededToDisplay, hasDisplay, document, "InterfaceAvailability");
                } else if (tableType != null && tableType.equals("DeviceAvailability")) {
                    generateDeviceAvailabilityReport(valueVector, columnNames, columnValues, columnWidths, imgNeededToDisplay, hasDisplay, document, "DeviceAvailability");
                } else {
                    generateTable(valueVector, columnNames, columnValues, columnWidths, imgNeededToDisplay, hasDisplay, document);
                }


            }
        }
    }
    /**
     * Shared fonts for all generated tables: 12-point bold for header cells and 11-point normal
     * for data cells.
     */
    public static Font headerFont = new Font(Font.HELVETICA, 12, Font.BOLD, new Color(0, 0, 0));
    public static Font cellFont = new Font(Font.HELVETICA, 11, Font.NORMAL, new Color(0, 0, 0));

    /**
     * StringTokenizer skips empty tokens but keeps spaces, so "Min,,Max" gives two names and "Avg,
     * " gives "Avg" and a one-space name. That one-space name is how a blank-titled bar column is
     * produced.
     */
    private static String[] tokenizeString(String token) {
        StringTokenizer st = new StringTokenizer(token, ",");
        int count = st.countTokens();
        String[] columnNames = new String[count];
        for (int i = 0; i < count; i++) {
            columnNames[i] = st.nextToken();
        }
        return columnNames;

    }

    /**
     * Tokens are not trimmed, so "30, 10" makes parseInt throw on " 10". The generators catch that
     * and keep the table's default equal column widths.
     */
    private static int[] tokenizeInt(String token) {
        StringTokenizer st = new StringTokenizer(token, ",");
        int count = st.countTokens();
        int[] intArray = new int[count];
        for (int i = 0; i < count; i++) {
            String value = st.nextToken();
            if (value != null) {
                intArray[i] = Integer.parseInt(value);
            }
        }
        return intArray;

    }

    /**
     * Builds a generic striped table: a header row from columnNames, then one row per element of
     * valueVector from index 1, each a Vector of Strings. When impgTobeDisplayed is set, the last
     * printed value is also drawn as a bar in the final column. Any exception in the rows is
     * caught before document.add, so a single bad row drops the whole table, not just that row.
     */
    public static void generateTable(Vector valueVector, String columnNames, String columnValues, String columnWidths, boolean impgTobeDisplayed, String hasDisplay,
            com.lowagie.text.Document document) {
        String[] colNames = tokenizeString(columnNames);
        int noColums = colNames.length;
        PdfPTable table = new PdfPTable(noColums);
        // If the widths are unparsable or their count differs from the columns, setWidths throws,
        // the catch prints it, and the width percentage is not applied either.
        if (columnWidths != null && !columnWidths.equals("")) {
            try {
                int[] widthArray = tokenizeInt(columnWidths);

                table.setWidths(widthArray);
                table.setWidthPercentage(100);
            } catch (Exception excep) {
                excep.printStackTrace();
            }
        }
        // These defaults apply to every cell added as a Phrase, both the header titles and the
        // data values.
        table.getDefaultCell().setPadding(3);
        table.getDefaultCell().setBorderWidth(1);
        table.getDefaultCell().setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);
        table.getDefaultCell().setMinimumHeight(15.0f);

        for (int i = 0; i < noColums; i++) {
            table.addCell(new Phrase(colNames[i], headerFont));
        }
        // Marking the first row as a header makes it repeat at the top of each page the table
        // spans.
        table.setHeaderRows(1);
        table.getDefaultCell().setBorderWidth(1);
        try {
            if (valueVector != null) {

                int vectorSize = valueVector.size();

                // Element 0 of valueVector is never rendered; only elements from index 1 onward
                // produce table rows.
                for (int i = 1; i < vectorSize; i++) {

                    //alternate rows are shaded grey

                    if (i % 2 == 0) {
                        table.getDefaultCell().setGrayFill(0.90f);
                    } else {
                        table.getDefaultCell().setGrayFill(1.0f); // gray 1 is white (0 is black)
                    }

                    Vector value = (Vector) valueVector.elementAt(i);


                    // The last title belongs to the bar column, so one fewer value is printed.
                    // Only when HAS_DISPLAY is "No" and there is no bar does every column get a
                    // value. For example, the six interface-utilization columns print values 0–4
                    // and then the bar, which makes six cells per row.
                    int columnlength = colNames.length - 1;//imgTobeDisplayed always at last
                    if (hasDisplay.equals("No") && !impgTobeDisplayed) {
                        columnlength = colNames.length;
                    }
                    for (int j = 0; j < columnlength; j++) {
                        String cellValue = (String) value.elementAt(j);
                        PdfPCell cell = null;

                        table.addCell(new Phrase(cellValue, cellFont));
                        // The bar is added immediately after the last printed value, so it fills
                        // the final column of the same row.
                        if (impgTobeDisplayed && j == columnlength - 1) {
                            PdfPTable table1 = new PdfPTable(2);

                            // Everything from the first '%' onward is dropped before the number is
                            // parsed. For example, "75%" gives 75, while "NA" keeps the empty
                            // 0/100 bar. The value must then be a whole number, or parseInt throws
                            // and the table is dropped.
                            int percent = cellValue.indexOf('%');
                            if (percent != -1) {
                                cellValue = cellValue.substring(0, percent);
                            }

                            int upPercent = 0;
                            int downPercent = 100;
                            if (cellValue != null && !cellValue.equals("NA")) {
                                upPercent = Integer.parseInt(cellValue.trim());
                                downPercent = 100 - Integer.parseInt(cellValue.trim());
                            }
                            // The widths are relative, so 75 gives cells of 75 and 25 parts, and
                            // the filled part is proportional to the value.
                            int[] widths = {upPercent, downPercent};
                            table1.setWidths(widths);
                            PdfPCell cellUpPercent = new PdfPCell(new Phrase(""));
                            // Values of 60 or less are green, 61–80 yellow and anything above 80
                            // red, so higher values read as a warning on this bar.
                            if (upPercent <= 60) {
                                cellUpPercent.setBackgroundColor(new Color(0, 225, 0));
                            } else if (upPercent <= 80) {
                                cellUpPercent.setBackgroundColor(new Color(255, 255, 0));
                            } else if (upPercent > 80) {
                                cellUpPercent.setBackgroundColor(new Color(225, 0, 0));
                            }
                            cellUpPercent.setBorderColor(new Color(0, 0, 225));
                            cellUpPercent.setBorder(7); // top, bottom and left
                            table1.addCell(cellUpPercent);
                            PdfPCell cellDownPercent = new PdfPCell(new Phrase(""));
                            cellDownPercent.setBorderColor(new Color(0, 0, 225));
                            cellDownPercent.setBorder(11); // top, bottom and right
                            table1.addCell(cellDownPercent);
                            // The two-cell bar table is nested in a padded cell so that it sits
                            // inside the single outer column.
                            PdfPCell cellPer = new PdfPCell(table1);
                            cellPer.setPadding(3);
                            table.addCell(cellPer);
                        }

                    }
                }
                document.add(table);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the all-partitions disk table. Each element of valueVector from index 1 is a
     * Hashtable whose "list" entry holds one Properties object per partition, and each partition
     * becomes one row of six text cells followed by a usage bar. The grey fill is chosen per
     * Hashtable, so all rows from one Hashtable share the same shade.
     */
    public static void generateAllDiskUsageTable(Vector valueVector, String columnNames, String columnValues, String columnWidths, boolean impgTobeDisplayed, String hasDisplay,
            com.lowagie.text.Document document) {
        String[] colNames = tokenizeString(columnNames);//Display Name, Partition, Used Space, Free Space, Total space, percent, graph.
        int noColums = colNames.length;
        PdfPTable table = new PdfPTable(noColums);

        if (columnWidths != null && !columnWidths.equals("")) {
            try {
                int[] widthArray = tokenizeInt(columnWidths);

                table.setWidths(widthArray);
                table.setWidthPercentage(100);
            } catch (Exception excep) {
                excep.printStackTrace();
            }
        }
        table.getDefaultCell().setPadding(3);
        table.getDefaultCell().setBorderWidth(1);
        table.getDefaultCell().setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);
        table.getDefaultCell().setMinimumHeight(15.0f);

        for (int i = 0; i < noColums; i++) {
            table.addCell(new Phrase(colNames[i], headerFont));
        }
        table.setHeaderRows(1);
        table.getDefaultCell().setBorderWidth(1);
        try {
            if (valueVector != null) {

                int vectorSize = valueVector.size();

                for (int i = 1; i < vectorSize; i++) {

                    //alternate rows are shaded grey

                    if (i % 2 == 0) {
                        table.getDefaultCell().setGrayFill(0.90f);
                    } else {
                        table.getDefaultCell().setGrayFill(1.0f); // gray 1 is white (0 is black)
                    }

                    Hashtable diskUsageHash = (Hashtable) valueVector.elementAt(i);

                    Vector diskUsageVector = (Vector) diskUsageHash.get("list");//Retrieving list vector

                    for (int j = 0; j < diskUsageVector.size(); j++) {//no of rows
                        Properties props = (Properties) diskUsageVector.elementAt(j);
                        // The order of these keys must match the first six titles of the
                        // AllDiskUsage columns in getColumnsForReports.
                        String[] keyArray = {"displayName", "partition", "usedSpace", "freeSpace", "totalSpace", "percentageValue"};

                        for (int k = 0; k < keyArray.length; k++) {
                            String cellValue = props.getProperty(keyArray[k]);
                            PdfPCell cell = null;

                            table.addCell(new Phrase(cellValue, cellFont));
                        }

                        //for last cell which is a line for percent

                        String percentValue = props.getProperty("percentage");
                        PdfPTable table1 = new PdfPTable(2);
                        int upPercent = 0;
                        int downPercent = 100;
                        if (percentValue != null && !percentValue.equals("NA")) {
                            upPercent = Integer.parseInt(percentValue.trim());

                            downPercent = 100 - Integer.parseInt(percentValue.trim());

                        }
                        int[] widths = {upPercent, downPercent};
                        table1.setWidths(widths);
                        PdfPCell cellUpPercent = new PdfPCell(new Phrase(""));
                        // The bands here are 60 or less green, 61–85 yellow and above 85 red, a
                        // wider yellow band than generateTable uses.
                        if (upPercent <= 60) {
                            cellUpPercent.setBackgroundColor(new Color(0, 225, 0));
                        } else if (upPercent <= 85) {
                            cellUpPercent.setBackgroundColor(new Color(255, 255, 0));
                        } else if (upPercent > 85) {
                            cellUpPercent.setBackgroundColor(new Color(225, 0, 0));
                        }
                        cellUpPercent.setBorderColor(new Color(0, 0, 225));
                        cellUpPercent.setBorder(7); // top, bottom and left
                        table1.addCell(cellUpPercent);
                        PdfPCell cellDownPercent = new PdfPCell(new Phrase(""));
                        cellDownPercent.setBorderColor(new Color(0, 0, 225));
                        cellDownPercent.setBorder(11); // top, bottom and right
                        table1.addCell(cellDownPercent);
                        PdfPCell cellPer = new PdfPCell(table1);
                        cellPer.setPadding(3);
                        table.addCell(cellPer);

                    }

                }
                document.add(table);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds server or interface availability tables. Each row Vector carries more elements than
     * there are columns, so for each type the loop picks fixed positions for the text cells and
     * uses one position, vectorValue, for the uptime bar. The elements must be Strings, and the
     * bar value must parse as a float or be "NA". A failure in any row drops the whole table.
     */
    public static void generateAvailabilityTable(Vector valueVector, String columnNames, String columnValues, String columnWidths, boolean impgTobeDisplayed, String hasDisplay,
            com.lowagie.text.Document document, String type) {
        String[] colNames = tokenizeString(columnNames);
        int noColums = colNames.length;
        PdfPTable table = new PdfPTable(noColums);
        if (columnWidths != null && !columnWidths.equals("")) {
            try {
                int[] widthArray = tokenizeInt(columnWidths);

                table.setWidths(widthArray);
                table.setWidthPercentage(100);
            } catch (Exception excep) {
                excep.printStackTrace();
            }
        }
        table.getDefaultCell().setPadding(3);
        table.getDefaultCell().setBorderWidth(1);
        table.getDefaultCell().setHorizontalAlignment(5);
        table.getDefaultCell().setMinimumHeight(15.0f);

        for (int i = 0; i < noColums; i++) {
            table.addCell(new Phrase(colNames[i], headerFont));
        }
        table.setHeaderRows(1);
        table.getDefaultCell().setBorderWidth(1);
        try {
            if (valueVector != null) {

                int vectorSize = valueVector.size();

                for (int i = 1; i < vectorSize; i++) {

                    if (i % 2 == 0) {
                        table.getDefaultCell().setGrayFill(0.90f);
                    } else {
                        table.getDefaultCell().setGrayFill(1.0f); // gray 1 is white (0 is black)
                    }

                    Vector value = (Vector) valueVector.elementAt(i);


                    for (int j = 0; j < value.size(); j++) {
                        int vectorValue = 0;
                        // For server rows, elements 0, 3, 5 and 6 fill the name, downtime, MTTR
                        // and MTBF columns, and element 7 falls through to the bar. Every other
                        // position is skipped by continue.
                        if (type != null && type.equals("ServerAvailability")) {
                            vectorValue = 7;
                            if (j == 0 || j == 3 || j == 5 || j == 6) {
                                String cellValue = (String) value.elementAt(j);
                                PdfPCell cell = null;
                                table.addCell(new Phrase(cellValue, cellFont));
                            } else if (j == vectorValue) {
                            } else {
                                continue;
                            }
                        } else if (type != null && type.equals("InterfaceAvailability")) {
                            // For interface rows, the cells come out in this order: element 10 (at
                            // j 0), element 0 (at j 1), then elements 2, 4, 6 and 7, and finally
                            // the bar from element 8. That order matches the seven RouterInterface
                            // titles. Each row therefore needs at least eleven elements, or
                            // elementAt(10) throws.
                            vectorValue = 8;
                            if (j == 2 || j == 4 || j == 6 || j == 7) {
                                String cellValue = (String) value.elementAt(j);
                                PdfPCell cell = null;
                                table.addCell(new Phrase(cellValue, cellFont));
                            }
                            if (j == 0) {
                                String cellValue = (String) value.elementAt(10);
                                PdfPCell cell = null;
                                table.addCell(new Phrase(cellValue, cellFont));
                            }
                            if (j == 1) {
                                String cellValue = (String) value.elementAt(0);
                                PdfPCell cell = null;
                                table.addCell(new Phrase(cellValue, cellFont));
                            } else if (j == vectorValue) {
                            } else {
                                continue;
                            }
                        }

                        if (impgTobeDisplayed && j == vectorValue) {
                            String percent = (String) value.elementAt(j);
                            PdfPTable table1 = new PdfPTable(2);
                            float upPercent = 0;
                            float downPercent = 100;
                            if (percent != null && !percent.equals("NA")) {
                                // The value is parsed as a float, so decimal uptimes such as
                                // "99.5" are accepted here, unlike the integer bars of the other
                                // tables.
                                upPercent = Float.parseFloat(percent.trim());
                                downPercent = 100 - (Float.parseFloat(percent.trim()));
                            }
                            String f1Percent = String.valueOf(upPercent);
                            String f2Percent = String.valueOf(downPercent);
                            float[] widths = {upPercent, downPercent};
                            table1.setWidths(widths);
                            PdfPCell cellUpPercent = new PdfPCell(new Phrase(""));
                            // The bands are reversed compared with generateTable: 60 or less is
                            // red, 61–80 yellow and above 80 green, because here a high value is
                            // good.
                            if (upPercent <= 60) {
                                cellUpPercent.setBackgroundColor(new Color(225, 0, 0));
                            } else if (upPercent <= 80) {
                                cellUpPercent.setBackgroundColor(new Color(255, 255, 0));
                            } else if (upPercent > 80) {
                                cellUpPercent.setBackgroundColor(new Color(0, 225, 0));
                            }
                            // The percent label is placed wherever it fits. From 60 upward it sits
                            // in the up part, so 99.5 shows "99.5%" in the wide green cell. Below
                            // 60 it moves into the wider down part, so 40 shows "40.0%" beside a
                            // red cell.
                            if (upPercent == 0) {
                                cellUpPercent.setPhrase(new Phrase(upPercent));
                            } else if (upPercent >= 60) {
                                cellUpPercent.setPhrase(new Phrase(f1Percent + "%", cellFont));
                            }
                            cellUpPercent.setBorderColor(new Color(0, 0, 225));
                            cellUpPercent.setBorder(7); // top, bottom and left
                            table1.addCell(cellUpPercent);
                            PdfPCell cellDownPercent = new PdfPCell(new Phrase(""));
                            cellDownPercent.setBorderColor(new Color(0, 0, 225));
                            cellDownPercent.setBorder(11); // top, bottom and right
                            if (upPercent < 60) {
                                cellDownPercent.setPhrase(new Phrase(f1Percent + "%", cellFont));
                            }
                            table1.addCell(cellDownPercent);
                            PdfPCell cellPer = new PdfPCell(table1);
                            cellPer.setPadding(3);
                            table.addCell(cellPer);
                        }

                    }
                }
                document.add(table);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes fileName as a two-column grid of chart images whose names are the values of
     * imgTreeMap. Each value is either one image name or a Properties object of several names, and
     * "NODATA" or null entries are skipped. Images are read from the temp directory under AIM_ROOT
     * and scaled to 60%. Failures are printed rather than thrown, and the finally block closes a
     * document that is still open.
     */
    public void getCustomPDF(String fileName, TreeMap imgTreeMap, String repName) {

        com.lowagie.text.Document document = new com.lowagie.text.Document(PageSize.A4, 5, 20, 40, 5);
        try {
            // The directory named by repName is created when it does not exist.
            File file = new File(repName);
            if (!file.exists()) {
                file.mkdirs();
            }
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(fileName));
            addHeader(document);
            addFooter(document);
            document.open();
            PdfPTable table = new PdfPTable(2);
            table.getDefaultCell().setBorderWidth(0);
            table.getDefaultCell().setBorderColor(new Color(255, 255, 255));
            int colCount = 0;
            // The keys are walked in sorted order, which fixes the left-to-right, top-to-bottom
            // placement of the images.
            TreeSet ts = new TreeSet(imgTreeMap.keySet());
            for (Iterator itr = ts.iterator(); itr.hasNext();) {
                Object keyObj = itr.next();
                try {
                    String imgName = (String) imgTreeMap.get(keyObj);

                    if (imgName != null && !imgName.equals("NODATA")) {
                        final String imgfile = new StringBuffer(NmsUtil.AIM_ROOT).append("temp").append(fileSep).append(imgName).toString();
                        Image img = Image.getInstance(imgfile);
                        img.scalePercent(60);
                        PdfPCell imgCell = new PdfPCell(img);
                        imgCell.setBorderColor(new Color(255, 255, 255));
                        table.addCell(imgCell);
                        colCount++;
                    }
                } catch (Exception e) {
                    if (!(imgTreeMap.get(keyObj) instanceof Properties)) {
                        e.printStackTrace();
                        continue;
                    }
                    // the entry holds a set of images instead of a single image name
                    Properties props = (Properties) imgTreeMap.get(keyObj);

                    // A failure to load one of these images is not caught here; it ends the whole
                    // document in the outer handler.
                    Enumeration keys = props.keys();
                    while (keys.hasMoreElements()) {
                        Object key1 = keys.nextElement();
                        String imgName = props.getProperty((String) key1);
                        if (imgName != null && !imgName.equals("NODATA")) {
                            colCount++;
                            final String imgfile = new StringBuffer(NmsUtil.AIM_ROOT).append("temp").append(fileSep).append(imgName).toString();
                            Image img = Image.getInstance(imgfile);
                            img.scalePercent(60);
                            PdfPCell imgCell = new PdfPCell(img);
                            imgCell.setBorderColor(new Color(255, 255, 255));
                            table.addCell(imgCell);
                        }
                    }

                }
            }
            // With an odd number of images the last row would have only one cell, so a blank white
            // cell completes it; the table renders only complete rows.
            if (colCount % 2 == 1) {
                PdfPCell blankCell = new PdfPCell(new Phrase(""));
                blankCell.setBorderColor(new Color(255, 255, 255));
                table.addCell(blankCell);
            }
            document.add(table);
            document.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (document.isOpen()) {
                try {
                    document.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the single-device availability table. From index 1, each row Vector supplies elements
     * 0–4 as text cells and element 5 as the uptime bar. Positions beyond 5 are skipped, and a
     * type other than "DeviceAvailability" prints no text cells. Any failure drops the whole
     * table.
     */
    public static void generateDeviceAvailabilityReport(Vector valueVector, String columnNames, String columnValues, String columnWidths, boolean impgTobeDisplayed, String hasDisplay,
            com.lowagie.text.Document document, String type) {
        String[] colNames = tokenizeString(columnNames);
        int noColums = colNames.length;
        PdfPTable table = new PdfPTable(noColums);
        if (columnWidths != null && !columnWidths.equals("")) {
            try {
                int[] widthArray = tokenizeInt(columnWidths);

                table.setWidths(widthArray);
                table.setWidthPercentage(100);
            } catch (Exception excep) {
                excep.printStackTrace();
            }
        }
        table.getDefaultCell().setPadding(3);
        table.getDefaultCell().setBorderWidth(1);
        table.getDefaultCell().setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);
        table.getDefaultCell().setMinimumHeight(15.0f);

        for (int i = 0; i < noColums; i++) {
            table.addCell(new Phrase(colNames[i], headerFont));
        }
        table.setHeaderRows(1);
        table.getDefaultCell().setBorderWidth(1);
        try {
            if (valueVector != null) {

                int vectorSize = valueVector.size();

                for (int i = 1; i < vectorSize; i++) {

                    if (i % 2 == 0) {
                        table.getDefaultCell().setGrayFill(0.90f);
                    } else {
                        table.getDefaultCell().setGrayFill(1.0f); // gray 1 is white (0 is black)
                    }

                    Vector value = (Vector) valueVector.elementAt(i);


                    for (int j = 0; j < value.size(); j++) {
                        int vectorValue = 0;
                        if (type != null && type.equals("DeviceAvailability")) {
                            vectorValue = 5;
                            if (j == 0 || j == 1 || j == 2 || j == 3 || j == 4) {
                                String cellValue = (String) value.elementAt(j);
                                PdfPCell cell = null;
                                table.addCell(new Phrase(cellValue, cellFont));
                            } else if (j == vectorValue) {
                            } else {
                                continue;
                            }
                        }

                        if (impgTobeDisplayed && j == vectorValue) {
                            String percent = (String) value.elementAt(j);
                            PdfPTable table1 = new PdfPTable(2);
                            int upPercent = 0;
                            int downPercent = 100;
                            if (percent != null && !percent.equals("NA")) {
                                // The uptime must be a whole number or "NA". A decimal such as
                                // "99.5" makes parseInt throw, and the catch prints it without
                                // adding the table.
                                upPercent = Integer.parseInt(percent.trim());

                                downPercent = 100 - Integer.parseInt(percent.trim());

                            }
                            int[] widths = {upPercent, downPercent};
                            table1.setWidths(widths);
                            PdfPCell cellUpPercent = new PdfPCell(new Phrase(""));
                            // The bands are the same as in generateAvailabilityTable: 60 or less
                            // red, 61–80 yellow and above 80 green, but this bar has no percent
                            // label.
                            if (upPercent <= 60) {
                                cellUpPercent.setBackgroundColor(new Color(225, 0, 0));
                            } else if (upPercent <= 80) {
                                cellUpPercent.setBackgroundColor(new Color(255, 255, 0));
                            } else if (upPercent > 80) {
                                cellUpPercent.setBackgroundColor(new Color(0, 225, 0));
                            }
                            cellUpPercent.setBorderColor(new Color(0, 0, 225));
                            cellUpPercent.setBorder(7); // top, bottom and left
                            table1.addCell(cellUpPercent);
                            PdfPCell cellDownPercent = new PdfPCell(new Phrase(""));
                            cellDownPercent.setBorderColor(new Color(0, 0, 225));
                            cellDownPercent.setBorder(11); // top, bottom and right
                            table1.addCell(cellDownPercent);
                            PdfPCell cellPer = new PdfPCell(table1);
                            cellPer.setPadding(3);
                            table.addCell(cellPer);
                        }

                    }
                }
                document.add(table);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
