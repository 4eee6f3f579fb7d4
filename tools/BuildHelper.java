/*
 * Prepares, on a plain JVM build, the Android pieces that Robolectric tests need: compiled AAR
 * classes, R classes, a resource APK and binding classes. main walks the AAR folder, turning each
 * AAR into class files, an extra aapt resource folder and a manifest package name. The aapt
 * argument list and the package list grow across that loop and are used only after it ends, so
 * every AAR is unpacked before the single aapt run. bindings runs after aapt, and the test config
 * is written last, pointing at the manifest and the APK that aapt produced.
 */
import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;
import android.databinding.tool.writer.JavaFileWriter;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources (args: basedir, target dir, app package): jetifies
 * the support-library AAR, unpacks every AAR (classes into target/classes, resources for aapt),
 * links the resources with aapt into R and a resource APK, generates the view bindings from the
 * layouts and writes Robolectric's test config.
 */
public class BuildHelper {

    public static void main(String[] args) throws Exception {
        File base = new File(args[0]), target = new File(args[1]);
        String pkg = args[2];
        File aars = new File(target, "aars"), exploded = new File(target, "aar"), classes = new File(target, "classes");
        File res = new File(base, "src/main/res"), manifest = new File(base, "src/main/AndroidManifest.xml");
        classes.mkdirs();

        // -m makes aapt create package folders under -J, and -I points at the framework resource
        // APK on the build machine. --auto-add-overlay lets the later -S folders add resources the
        // app's own res lacks.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-S", res.getPath()));
        List<String> packages = new ArrayList<>();
        File[] files = aars.listFiles();
        // The AAR folder must exist, since listFiles gives null otherwise. Sorting fixes the order
        // of the -S folders and packages from run to run.
        Arrays.sort(files);
        for (File aar : files) {
            File dir = new File(exploded, aar.getName().replace(".aar", ""));
            // Only this AAR goes through the jetifier. The copy is written under a jetified- name,
            // and the rest of the loop unpacks that copy instead of the original.
            if (aar.getName().startsWith("sectioned-recyclerview")) {
                File jetified = new File(exploded, "jetified-" + aar.getName());
                Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                        .transform(Set.of(new FileMapping(aar, jetified)), true);
                aar = jetified;
            }
            unzip(Files.newInputStream(aar.toPath()), dir);
            // classes.jar and any libs jars of every AAR are unpacked into one shared classes
            // folder, so a later AAR overwrites same-named classes of an earlier one.
            for (File jar : jars(dir)) {
                unzip(Files.newInputStream(jar.toPath()), classes);
            }
            File aarRes = new File(dir, "res");
            if (aarRes.isDirectory()) {
                // aapt v1 rejects the short <id name="x"/> form
                for (File values : aarRes.listFiles((d, n) -> n.startsWith("values"))) {
                    for (File xml : values.listFiles()) {
                        String text = Files.readString(xml.toPath());
                        // For example, <id name="title" /> becomes <item type="id" name="title"/>.
                        // Files are rewritten in place inside the unpacked folder.
                        Files.writeString(xml.toPath(), text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>"));
                    }
                }
                // Each AAR's res folder is added after the app's own res as a further -S input.
                aapt.addAll(List.of("-S", aarRes.getPath()));
            }
            // The manifest's package attribute names an extra R class for aapt to generate, and a
            // package seen before is added only once. An AAR without AndroidManifest.xml makes
            // readString throw.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(new File(dir, "AndroidManifest.xml").toPath()));
            if (m.find() && !packages.contains(m.group(1))) {
                packages.add(m.group(1));
            }
        }
        File gen = new File(target, "generated-sources/aapt"), apk = new File(target, "app-res.apk");
        gen.mkdirs();
        // --extra-packages has aapt write an R class for each collected package besides the app's.
        // -J sets the folder for the R sources, and -F sets the resource APK written into the test
        // config below.
        aapt.addAll(List.of("--extra-packages", String.join(":", packages), "-J", gen.getPath(), "-F", apk.getPath()));
        // inheritIO sends aapt's output to the build's console. A non-zero exit stops main before
        // bindings run or the config is written.
        if (new ProcessBuilder(aapt).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        bindings(pkg, res, new File(target, "binding"), new File(target, "generated-sources/binding"));

        // Robolectric reads this file by this exact name from the test classpath. The keys give
        // the manifest, the APK built above and the package of the R class.
        File config = new File(target, "test-classes/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "android_merged_manifest=" + manifest.getAbsolutePath()
                + "\nandroid_resource_apk=" + apk.getAbsolutePath() + "\nandroid_custom_package=" + pkg + "\n");
    }

    /**
     * Runs the data binding compiler in two steps. LayoutXmlProcessor reads the layouts under res
     * and writes layout info files into work/info. BaseDataBinder then reads every file there and
     * generates the binding classes, writing them out through writer.
     */
    private static void bindings(String pkg, File res, File work, File out) throws Exception {
        // Turns each generated class name into a .java path under out, creating its package
        // folders first. Delete requests do nothing here.
        JavaFileWriter writer = new JavaFileWriter() {
            @Override
            public void writeToFile(String canonicalName, String contents) {
                try {
                    Path path = out.toPath().resolve(canonicalName.replace('.', '/') + ".java");
                    Files.createDirectories(path.getParent());
                    Files.writeString(path, contents);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void deleteFile(String canonicalName) {
            }
        };
        // These work folders are created before the processor and binder are given them.
        File info = new File(work, "info"), artifact = new File(work, "artifact"), log = new File(work, "log"), v1 = new File(work, "v1");
        for (File dir : List.of(info, artifact, log, v1)) {
            dir.mkdirs();
        }
        LayoutXmlProcessor processor = new LayoutXmlProcessor(pkg, writer, f -> f, true);
        processor.processResources(new LayoutXmlProcessor.ResourceInput(false, res, new File(work, "stripped")), true, false);
        processor.writeLayoutInfoFiles(info);
        List<File> infoFiles = Arrays.asList(info.listFiles());
        // The class-name callback ignores both arguments and answers the app package for every
        // request.
        new BaseDataBinder(new LayoutInfoInput(new LayoutInfoInput.Args(infoFiles, List.of(), info, List.of(), artifact, log, pkg,
                false, v1, true, true, false)), (rPkg, cls) -> pkg).generateAll(writer);
    }

    /**
     * Returns classes.jar when present plus any .jar files in libs. An AAR with neither gives an
     * empty list, so nothing of it is unpacked into classes.
     */
    private static List<File> jars(File dir) {
        List<File> jars = new ArrayList<>();
        if (new File(dir, "classes.jar").isFile()) {
            jars.add(new File(dir, "classes.jar"));
        }
        File[] libs = new File(dir, "libs").listFiles((d, n) -> n.endsWith(".jar"));
        if (libs != null) {
            jars.addAll(Arrays.asList(libs));
        }
        return jars;
    }

    /**
     * Extracts each file entry of the stream into dir, replacing files already there. Directory
     * entries and anything under META-INF/ are skipped. Parent folders are created per file, so
     * entries can come in any order. Closing the zip stream also closes in.
     */
    private static void unzip(InputStream in, File dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path path = dir.toPath().resolve(e.getName()).normalize();
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(path.getParent());
                Files.copy(zip, path, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
