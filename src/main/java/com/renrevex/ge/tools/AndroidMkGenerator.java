package com.renrevex.ge.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Build tool that scans GE and project folders for C/C++ headers and sources. It writes
 * Application.mk and Android.mk next to ge.properties from classpath templates.
 */
public class AndroidMkGenerator {
    public final static String KEY_BASE_PATH = "BASE_PATH";
    public final static String KEY_GE_ROOT = "GE_ROOT";
    public final static String KEY_GE_SOURCES = "GE_SOURCES";
    public final static String KEY_GE_HEADERS = "GE_HEADERS";
    public final static String KEY_PROJECT_ROOT = "PROJECT_ROOT";

    public static final String DEFAULT_GE_ROOT = "ge/src";
    public static final String DEFAULT_GE_SOURCES = "ge ge2d ge3d ge-android libs";
    public static final String DEFAULT_GE_HEADERS = "ge-android";

    /**
     * Entry point for AndroidMkGenerator.  First command line argument should be the location
     * of ge.properties.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) throws Exception {
        String propertiesPath;

        // Exactly one argument overrides the path. Otherwise the default is resolved against the
        // working directory.
        if (args.length == 1) {
            propertiesPath = args[0];
        } else {
            propertiesPath = "../jni/ge.properties";
        }

        AndroidMkGenerator generator = new AndroidMkGenerator();
        generator.generate(propertiesPath);
    }

    /**
     * Given a path to a ge.properties file, will generate an Application.mk and an Android.mk
     * file in the same directory as the ge.properties file.
     *
     * @param propertiesPath the location of ge.properties
     * @throws Exception if there is a problem generating the files
     */
    public void generate(String propertiesPath) throws Exception {
        // Absolute, so that a bare file name still has a parent folder
        File propertiesFile = new File(propertiesPath).getAbsoluteFile();

        // Open the properties file
        Properties properties = new Properties();
        InputStream propertiesIn = new FileInputStream(propertiesFile);
        properties.load(propertiesIn);
        propertiesIn.close();

        // Read and verify base_path
        String base_path = properties.getProperty(KEY_BASE_PATH);

        // Only a missing key fails here. The value itself is checked as a directory below.
        if (base_path == null) {
            throw new IllegalStateException("BASE_PATH is empty");
        }

        // Read and verify ge root  and project root
        String geRoot = properties.getProperty(KEY_GE_ROOT);
        String projectRoot = properties.getProperty(KEY_PROJECT_ROOT);

        if (geRoot == null) {
            throw new IllegalStateException("GE_ROOT is empty");
        }
        if (projectRoot == null) {
            throw new IllegalStateException("PROJECT_ROOT is empty");
        }

        File baseDirectory = new File(base_path);

        if (!baseDirectory.exists() || !baseDirectory.isDirectory()) {
            throw new IllegalStateException(baseDirectory + " is not a valid directory");
        }

        // GE_ROOT and PROJECT_ROOT are resolved relative to BASE_PATH.
        File geDirectory = new File(baseDirectory, geRoot);

        if (!geDirectory.exists() || !geDirectory.isDirectory()) {
            throw new IllegalStateException(geDirectory + " is not a valid directory");
        }

        File projectDirectory = new File(baseDirectory, projectRoot);

        if (!projectDirectory.exists() || !projectDirectory.isDirectory()) {
            throw new IllegalStateException(projectDirectory + " is not a valid directory");
        }

        // Read ge source folders
        String geSourcesProperty = properties.getProperty(KEY_GE_SOURCES, DEFAULT_GE_SOURCES);

        // Read ge header folders
        String geHeadersProperty = properties.getProperty(KEY_GE_HEADERS, DEFAULT_GE_HEADERS);

        // Split on single spaces, so the default sources give five folders under GE_ROOT.
        String sources[] = geSourcesProperty.split(" ");
        String headers[] = geHeadersProperty.split(" ");

        System.out.println("GE Root: " + geDirectory);
        System.out.println("GE Sources: " + geSourcesProperty);
        System.out.println("GE Headers: " + geHeadersProperty);
        System.out.println("Project Root: " + projectDirectory);

        // Include folders
        final Set<File> geHeaders = new LinkedHashSet<File>();
        // Records the folder holding each .h/.hpp file. The set keeps each include folder once.
        Visitor headersVisitor = new Visitor() {
            @Override
            public void visit(File file) {
                String fileName = file.getName().toLowerCase();
                if (fileName.endsWith(".h") || fileName.endsWith(".hpp")) {
                    geHeaders.add(file.getParentFile());
                }
            }
        };

        // Source files
        final ArrayList<File> geSources = new ArrayList<File>();
        // A file reached by two scans, for example when the project folder holds ge.properties,
        // is listed once: recurse hands over paths absolute and normalized.
        Visitor sourcesVisitor = new Visitor() {
            @Override
            public void visit(File file) {
                String fileName = file.getName().toLowerCase();
                if ((fileName.endsWith(".cpp") || fileName.endsWith(".c")) && !geSources.contains(file)) {
                    geSources.add(file);
                }
            }
        };

        // Add ge root
        geHeaders.add(geDirectory);

        // Recurse through ge configured header folders
        for (String header : headers) {
            File headerDirectory = new File(geDirectory, header);
            recurse(headerDirectory, headersVisitor);
        }

        // Recurse through ge configured source folders
        for (String source : sources) {
            File sourceDirectory = new File(geDirectory, source);
            recurse(sourceDirectory, sourcesVisitor);
        }

        // Recurse through project folder
        recurse(projectDirectory, headersVisitor);
        recurse(projectDirectory, sourcesVisitor);

        // Recurse through ge.properties folder
        recurse(propertiesFile.getParentFile(), headersVisitor);
        recurse(propertiesFile.getParentFile(), sourcesVisitor);

        // Build Application strings
        String LOCAL_PATH = base_path;
        StringBuilder LOCAL_C_INCLUDES = new StringBuilder();
        StringBuilder LOCAL_SRC_FILES = new StringBuilder();

        // The paths below are canonical, so the prefix cut from them is too, even for a relative
        // BASE_PATH.
        base_path = baseDirectory.getCanonicalPath();

        // Add terminating slash if missing
        if (!base_path.endsWith("/")) {
            base_path += "/";
        }

        // Create Android.mk LOCAL_C_INCLUDES
        int count = 0;

        //Convert to list to guarantee order
        ArrayList<File> includeFolders = new ArrayList<File>(geHeaders);
        // Sorting keeps output stable whatever order directories are listed in.
        Collections.sort(includeFolders);

        for (File folder : includeFolders) {
            // With BASE_PATH /work, folder /work/ge/src/ge-android becomes
            // $(LOCAL_PATH)/ge/src/ge-android.
            LOCAL_C_INCLUDES.append("$(LOCAL_PATH)/" + folder.getCanonicalPath().replace(base_path, ""));

            count++;
            // Every entry but the last ends with a make line continuation, so the variable stops
            // after the final entry.
            if (count < includeFolders.size()) {
                LOCAL_C_INCLUDES.append(" \\");
            }

            LOCAL_C_INCLUDES.append("\n");
        }

        Collections.sort(geSources);

        // Create Android.mk LOCAL_SRC_FILES
        count = 0;
        for (File source : geSources) {
            // ndk-build resolves LOCAL_SRC_FILES against LOCAL_PATH, so no prefix is added here.
            LOCAL_SRC_FILES.append(source.getCanonicalPath().replace(base_path, ""));

            count++;
            if (count < geSources.size()) {
                LOCAL_SRC_FILES.append(" \\");
            }

            LOCAL_SRC_FILES.append("\n");
        }

        // Generate Application.mk
        File applicationMk = new File(propertiesFile.getParentFile(), "Application.mk");
        FileWriter out = new FileWriter(applicationMk);

        // Copied verbatim. The template must be on the classpath, or getResourceAsStream returns
        // null.
        InputStream in = getClass().getClassLoader().getResourceAsStream("Application.mk");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        char[] buffer = new char[16 * 1024];

        while (true) {
            int charsRead = reader.read(buffer, 0, buffer.length);
            if (charsRead < 0) {
                break;
            }

            out.write(buffer, 0, charsRead);
        }
        reader.close();

        out.flush();
        out.close();

        System.out.println("Generated " + applicationMk.getCanonicalPath());

        // Generate Android.mk
        File androidMk = new File(propertiesFile.getParentFile(), "Android.mk");
        out = new FileWriter(androidMk);

        in = getClass().getClassLoader().getResourceAsStream("Android.mk");
        reader = new BufferedReader(new InputStreamReader(in));
        String s;

        while ((s = reader.readLine()) != null) {
            // Only the first placeholder found on a line is replaced, so each template line should
            // hold at most one.
            if (s.contains("%LOCAL_PATH%")) {
                s = s.replace("%LOCAL_PATH%", LOCAL_PATH);
            } else if (s.contains("%LOCAL_C_INCLUDES%")) {
                s = s.replace("%LOCAL_C_INCLUDES%", LOCAL_C_INCLUDES);
            } else if (s.contains("%LOCAL_SRC_FILES%")) {
                s = s.replace("%LOCAL_SRC_FILES%", LOCAL_SRC_FILES);
            }

            out.write(s);
            out.write("\n");
        }

        reader.close();
        out.flush();
        out.close();

        System.out.println("Generated " + androidMk.getCanonicalPath());
    }

    private void recurse(File root, Visitor visitor) {
        // Depth-first. Directories are only descended into and never passed to the visitor. Files
        // are passed absolute and normalized, so two scans of one folder give equal paths.
        if (root.isDirectory()) {
            for (File file : root.listFiles()) {
                recurse(file, visitor);
            }
        } else {
            visitor.visit(root.toPath().toAbsolutePath().normalize().toFile());
        }
    }

    interface Visitor {
        void visit(File file);
    }
}
