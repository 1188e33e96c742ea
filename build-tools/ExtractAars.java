import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Build step: puts the classes of each AAR (its classes.jar and libs/*.jar) into a class folder. */
public class ExtractAars {
    public static void main(String[] args) throws IOException {
        Path out = Path.of(args[0]);
        // A missing or empty AAR list does nothing, so the step can run when no AARs are present.
        if (args.length < 2 || args[1].isEmpty()) return;
        for (String aar : args[1].split(File.pathSeparator)) {
            try (ZipFile zip = new ZipFile(aar)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry e = entries.nextElement();
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) {
                            unzip(new ZipInputStream(in), out);
                        }
                    }
                }
            }
        }
    }

    private static void unzip(ZipInputStream jar, Path out) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
            Path target = out.resolve(e.getName());
            Files.createDirectories(target.getParent());
            // Files.copy reads only to the end of the current entry, so the loop can go on to the
            // next one.
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
