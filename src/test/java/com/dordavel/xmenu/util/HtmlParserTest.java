/*
 * Checks HtmlParser's command line. Given a file, it writes the content of the page's body to the
 * output file. Given a directory, it mirrors the tree with each page reduced to its body content.
 * Bad arguments are checked in a child JVM, since the parser exits, by exit status and standard
 * error text.
 */
package com.dordavel.xmenu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HtmlParserTest {
    /**
     * Its body content is <p>Hi</p>; head and title are left out of the output.
     */
    private static final String PAGE = "<html><head><title>T</title></head><body><p>Hi</p></body></html>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileGivesItsBodyContent() throws Exception {
        File out = new File(folder.getRoot(), "body.html");
        HtmlParser.main(new String[] {write("page.html", PAGE).getPath(), out.getPath()});
        assertEquals("<p>Hi</p>", read(out));
    }

    @Test
    public void directoryIsMirrored() throws Exception {
        write("in/a.html", PAGE);
        // A page with no head, in a subfolder, checks that nesting is kept and that bare body text
        // is written as is.
        write("in/sub/b.html", "<html><body>B</body></html>");
        File out = new File(folder.getRoot(), "out");
        HtmlParser.main(new String[] {new File(folder.getRoot(), "in").getPath(), out.getPath()});
        assertEquals("<p>Hi</p>", read(new File(out, "a.html")));
        assertEquals("B", read(new File(out, "sub/b.html")));
    }

    @Test
    public void badArgumentsExitWithStatus1() throws Exception {
        File missing = new File(folder.getRoot(), "missing");
        // A path that does not exist is neither file nor directory; the message shows its absolute
        // path.
        assertEquals("1 Unknown file type: " + missing.getAbsolutePath(), run(missing.getPath(), "out"));
        File dir = folder.newFolder("dir");
        File file = write("file", "");
        // A directory input with an existing plain file as output fails, since the output has to
        // be a directory.
        assertEquals("1 Not a directory: " + file.getAbsolutePath(), run(dir.getPath(), file.getPath()));
    }

    private File write(String name, String content) throws Exception {
        File f = new File(folder.getRoot(), name);
        // Creates missing parent folders, as for in/sub/b.html.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * Runs HtmlParser in another JVM, since it calls System.exit; gives "status stderr".
     */
    private static String run(String in, String out) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), HtmlParser.class.getName(), in, out).start();
        InputStream err = p.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Reads standard error to its end before waitFor, so the child can not block on a full
        // pipe.
        for (int n; (n = err.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        // Gives the exit status and trimmed standard error joined by a space, e.g. "1 Unknown file
        // type: " and the path.
        return p.waitFor() + " " + bytes.toString().trim();
    }
}
