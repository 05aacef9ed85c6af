/*
 * Reads an Android dimens.xml line by line and writes scaled copies into a set of values-swNNNdp
 * resource folders, one per smallest-width bucket. gen multiplies each single-line dimen value by
 * a per-bucket factor, using one factor table for portrait and another for land, and copies every
 * other line unchanged. writeFile then saves each buffer. main runs gen first on the base values
 * file and then on the sw800dp-land file. All paths are relative, so the tool must be run from the
 * directory that holds base/.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

// 生成dimens适配文件
public class DimenTools {

    /**
     * The whole output for every bucket is built in memory before anything is written, so a
     * failure while reading leaves all target files untouched. The land flag picks both the factor
     * table and the "-land" folder suffix.
     */
    public static void gen(File dimen, boolean land) {
        // Each buffer holds the full text of one target file, named by its sw bucket. Every input
        // line goes to every buffer in the same order, so each output keeps the structure of the
        // input.
        StringBuilder d240 = new StringBuilder();
        StringBuilder d270 = new StringBuilder();
        StringBuilder d320 = new StringBuilder();
        StringBuilder d360 = new StringBuilder();
        StringBuilder d400 = new StringBuilder();
        StringBuilder d480 = new StringBuilder();
        StringBuilder d540 = new StringBuilder();
        StringBuilder d600 = new StringBuilder();
        StringBuilder d670 = new StringBuilder();
        StringBuilder d720 = new StringBuilder();
        StringBuilder d800 = new StringBuilder();
        // filled like the others but never written out
        StringBuilder dExtra = new StringBuilder();
        BufferedReader br = null;
        try {
            System.out.println("生成不同分辨率：");
            br = new BufferedReader(new FileReader(dimen));
            String temp;
            while ((temp = br.readLine()) != null) {
                // Only lines containing a closing dimen tag are scaled, so a dimen must open and
                // close on one line. Headers, comments and multi-line entries are copied as they
                // are.
                if (temp.contains("</dimen>")) {
                    // For `<dimen name="a">10dp</dimen>`, top is `<dimen name="a">`, tail is
                    // `dp</dimen>` (the closing tag plus the two characters before it), and the
                    // parsed number is 10. The unit is therefore taken to be exactly two
                    // characters, such as dp or sp.
                    String top = temp.substring(0, temp.indexOf(">") + 1);
                    String tail = temp.substring(temp.lastIndexOf("<") - 2);
                    // A value that is not a number, such as a reference to another dimen, makes
                    // parseDouble throw NumberFormatException. The IOException handler does not
                    // catch this, so gen ends without writing any file.
                    double dx = Double.parseDouble(temp.substring(temp.indexOf(">") + 1, temp.indexOf("</dimen>") - 2));
                    // In land mode sw800dp is the reference bucket with factor 1, and the smaller
                    // buckets scale down, from 0.3 at sw240dp up to 0.87 at sw720dp.
                    if (land) {
                        d240.append(top);
                        // Every value is the factor times dx, rounded to two decimals. For dx 10,
                        // 0.3 * 10 * 100 = 300, Math.round gives 300, and dividing by 100.0 yields
                        // 3.0, which is written as `3.0dp`.
                        d240.append(Math.round(0.3 * dx * 100) / 100.0);
                        d240.append(tail);
                        d240.append("\r\n");

                        d270.append(top);
                        d270.append(Math.round(0.35 * dx * 100) / 100.0);
                        d270.append(tail);
                        d270.append("\r\n");

                        d320.append(top);
                        d320.append(Math.round(0.4 * dx * 100) / 100.0);
                        d320.append(tail);
                        d320.append("\r\n");

                        d360.append(top);
                        d360.append(Math.round(0.5 * dx * 100) / 100.0);
                        d360.append(tail);
                        d360.append("\r\n");

                        d400.append(top);
                        d400.append(Math.round(0.58 * dx * 100) / 100.0);
                        d400.append(tail);
                        d400.append("\r\n");

                        d480.append(top);
                        d480.append(Math.round(0.6 * dx * 100) / 100.0);
                        d480.append(tail);
                        d480.append("\r\n");

                        d540.append(top);
                        d540.append(Math.round(0.75 * dx * 100) / 100.0);
                        d540.append(tail);
                        d540.append("\r\n");

                        d600.append(top);
                        d600.append(Math.round(0.8 * dx * 100) / 100.0);
                        d600.append(tail);
                        d600.append("\r\n");

                        d670.append(top);
                        d670.append(Math.round(0.84 * dx * 100) / 100.0);
                        d670.append(tail);
                        d670.append("\r\n");

                        d720.append(top);
                        d720.append(Math.round(0.87 * dx * 100) / 100.0);
                        d720.append(tail);
                        d720.append("\r\n");

                        // With factor 1 this buffer reproduces the input values, only rounded to
                        // two decimals.
                        d800.append(top);
                        d800.append(Math.round(1 * dx * 100) / 100.0);
                        d800.append(tail);
                        d800.append("\r\n");

                        dExtra.append(top);
                        dExtra.append(Math.round(1.2 * dx * 100) / 100.0);
                        dExtra.append(tail);
                        dExtra.append("\r\n");
                    } else {
                        // In portrait mode sw360dp is the reference bucket with factor 1; narrower
                        // buckets shrink and wider ones grow. For dx 10, sw320dp gets round(0.67 *
                        // 10 * 100) / 100.0 = 6.7.
                        d240.append(top);
                        d240.append(Math.round(0.5 * dx * 100) / 100.0);
                        d240.append(tail);
                        d240.append("\r\n");

                        d270.append(top);
                        d270.append(Math.round(0.58 * dx * 100) / 100.0);
                        d270.append(tail);
                        d270.append("\r\n");

                        d320.append(top);
                        d320.append(Math.round(0.67 * dx * 100) / 100.0);
                        d320.append(tail);
                        d320.append("\r\n");

                        d360.append(top);
                        d360.append(Math.round(dx * 100) / 100.0);
                        d360.append(tail);
                        d360.append("\r\n");

                        d400.append(top);
                        d400.append(Math.round(1.05 * dx * 100) / 100.0);
                        d400.append(tail);
                        d400.append("\r\n");

                        d480.append(top);
                        d480.append(Math.round(1.1 * dx * 100) / 100.0);
                        d480.append(tail);
                        d480.append("\r\n");

                        d540.append(top);
                        d540.append(Math.round(1.15 * dx * 100) / 100.0);
                        d540.append(tail);
                        d540.append("\r\n");

                        d600.append(top);
                        d600.append(Math.round(1.67 * dx * 100) / 100.0);
                        d600.append(tail);
                        d600.append("\r\n");

                        d670.append(top);
                        d670.append(Math.round(1.9 * dx * 100) / 100.0);
                        d670.append(tail);
                        d670.append("\r\n");

                        d720.append(top);
                        d720.append(Math.round(2.0 * dx * 100) / 100.0);
                        d720.append(tail);
                        d720.append("\r\n");

                        d800.append(top);
                        d800.append(Math.round(2.22 * dx * 100) / 100.0);
                        d800.append(tail);
                        d800.append("\r\n");

                        dExtra.append(top);
                        dExtra.append(Math.round(2.4 * dx * 100) / 100.0);
                        dExtra.append(tail);
                        dExtra.append("\r\n");
                    }

                } else {
                    d240.append(temp);
                    d240.append("\r\n");

                    d270.append(temp);
                    d270.append("\r\n");

                    d320.append(temp);
                    d320.append("\r\n");

                    d360.append(temp);
                    d360.append("\r\n");

                    d400.append(temp);
                    d400.append("\r\n");

                    d480.append(temp);
                    d480.append("\r\n");

                    d540.append(temp);
                    d540.append("\r\n");

                    d600.append(temp);
                    d600.append("\r\n");

                    d670.append(temp);
                    d670.append("\r\n");

                    d720.append(temp);
                    d720.append("\r\n");

                    d800.append(temp);
                    d800.append("\r\n");

                    dExtra.append(temp);
                    dExtra.append("\r\n");
                }
            }
            // The reader is closed before any write because, in land mode, path800 resolves to the
            // same sw800dp-land file that main passes in. The finally block closes it again, which
            // has no effect on an already closed reader.
            br.close();
            // The suffix selects the -land variant of each folder, so the portrait and land runs
            // write separate sets of files.
            String suffix = "";
            if (land) {
                suffix = "-land";
            }
            String path240 = "./base/src/main/res/values-sw240dp" + suffix + "/dimens.xml";
            String path270 = "./base/src/main/res/values-sw270dp" + suffix + "/dimens.xml";
            String path320 = "./base/src/main/res/values-sw320dp" + suffix + "/dimens.xml";
            String path360 = "./base/src/main/res/values-sw360dp" + suffix + "/dimens.xml";
            String path400 = "./base/src/main/res/values-sw400dp" + suffix + "/dimens.xml";
            String path480 = "./base/src/main/res/values-sw480dp" + suffix + "/dimens.xml";
            String path540 = "./base/src/main/res/values-sw540dp" + suffix + "/dimens.xml";
            String path600 = "./base/src/main/res/values-sw600dp" + suffix + "/dimens.xml";
            String path670 = "./base/src/main/res/values-sw670dp" + suffix + "/dimens.xml";
            String path720 = "./base/src/main/res/values-sw720dp" + suffix + "/dimens.xml";
            String path800 = "./base/src/main/res/values-sw800dp" + suffix + "/dimens.xml";

            // writeFile creates the file but not its folder. If a values-swNNNdp folder is
            // missing, FileWriter fails and the error is printed, but the remaining buckets are
            // still written.
            writeFile(path240, d240.toString());
            writeFile(path270, d270.toString());
            writeFile(path320, d320.toString());
            writeFile(path360, d360.toString());
            writeFile(path400, d400.toString());
            writeFile(path480, d480.toString());
            writeFile(path540, d540.toString());
            writeFile(path600, d600.toString());
            writeFile(path670, d670.toString());
            writeFile(path720, d720.toString());
            // Only land mode writes sw800dp, overwriting its own input with the factor-1 copy.
            // Portrait mode leaves values-sw800dp untouched.
            if (land) {
                writeFile(path800, d800.toString());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces any existing file at path. println adds one platform line separator after value,
     * whose own lines already end in \r\n. PrintWriter records later write errors instead of
     * throwing them, so only opening the file can report a failure here.
     */
    public static void writeFile(String path, String value) {
        PrintWriter out = null;
        try {
            out = new PrintWriter(new BufferedWriter(new FileWriter(path)));
            out.println(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (out != null) {
            out.close();
        }
    }

    /**
     * The portrait run writes no -land file, so running it first leaves the land input unchanged
     * for the second call.
     */
    public static void main(String[] args) {
        File dimen = new File("./base/src/main/res/values/dimens.xml");
        gen(dimen, false);
        File dimenLand = new File("./base/src/main/res/values-sw800dp-land/dimens.xml");
        gen(dimenLand, true);
    }
}
