/*
 * Tests the tool that reads a ge.properties file and writes Android.mk and Application.mk in the
 * same folder, listing include folders and C and C++ sources. Each test builds the same small tree
 * in a temporary folder and writes properties with BASE_PATH, GE_ROOT and PROJECT_ROOT. It then
 * checks the makefile lines. A missing key or folder makes the tool throw an IllegalStateException
 * that names it.
 */
package com.renrevex.ge.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AndroidMkGeneratorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private String base;

	private void file(String path) throws Exception {
		File file = new File(base, path);
		file.getParentFile().mkdirs();
		file.createNewFile();
	}

	@Before
	public void tree() throws Exception {
		base = folder.getRoot().getCanonicalPath();
		// Headers are in ge/src/ge, game and ge/src/ge-android/include; sources are in ge/src/ge,
		// ge/src/ge-android, ge/src/other and game.
		file("ge/src/ge/core.cpp");
		file("ge/src/ge/core.h");
		file("ge/src/ge-android/android.c");
		file("ge/src/ge-android/include/ge_android.h");
		file("ge/src/other/other.cpp");
		file("game/main.cpp");
		file("game/game.h");
	}

	/** Runs the tool on jni/ge.properties and gives the Android.mk it wrote. */
	private String generate(String properties) throws Exception {
		File ge = new File(base, "jni/ge.properties");
		ge.getParentFile().mkdirs();
		Files.write(ge.toPath(), properties.getBytes());
		// The tool takes the properties path as its only argument and writes both makefiles in
		// that file's folder.
		AndroidMkGenerator.main(new String[] { ge.getPath() });
		return new String(Files.readAllBytes(new File(base, "jni/Android.mk").toPath()));
	}

	@Test
	public void makefilesListTheIncludeFoldersAndSources() throws Exception {
		String androidMk = generate("BASE_PATH=" + base + "\nGE_ROOT=ge/src\nPROJECT_ROOT=game\n");
		assertTrue(androidMk, androidMk.contains("LOCAL_PATH := " + base + "\n"));
		assertTrue(androidMk, androidMk.contains("LOCAL_MODULE := Ge\n"));
		// By default the includes are the project root, GE_ROOT and ge-android/include. Sources
		// come from the project and from GE_ROOT's ge and ge-android folders, so other.cpp is left
		// out.
		assertTrue(androidMk, androidMk.contains("LOCAL_C_INCLUDES := $(LOCAL_PATH)/game \\\n$(LOCAL_PATH)/ge/src \\\n"
				+ "$(LOCAL_PATH)/ge/src/ge-android/include\n"));
		assertTrue(androidMk, androidMk.contains("LOCAL_SRC_FILES := game/main.cpp \\\nge/src/ge-android/android.c \\\n"
				+ "ge/src/ge/core.cpp\n"));
		String applicationMk = new String(Files.readAllBytes(new File(base, "jni/Application.mk").toPath()));
		assertTrue(applicationMk, applicationMk.contains("APP_STL"));
	}

	@Test
	public void givenFoldersReplaceTheDefaults() throws Exception {
		String androidMk = generate("BASE_PATH=" + base + "\nGE_ROOT=ge/src\nPROJECT_ROOT=game\n"
				+ "GE_SOURCES=other\nGE_HEADERS=ge\n");
		assertTrue(androidMk, androidMk.contains("LOCAL_C_INCLUDES := $(LOCAL_PATH)/game \\\n$(LOCAL_PATH)/ge/src \\\n"
				+ "$(LOCAL_PATH)/ge/src/ge\n"));
		assertTrue(androidMk, androidMk.contains("LOCAL_SRC_FILES := game/main.cpp \\\nge/src/other/other.cpp\n"));
	}

	@Test
	public void aFileReachedByTwoScansIsListedOnce() throws Exception {
		// With PROJECT_ROOT at the base, the project scan also reaches every file under ge/src,
		// yet each file is listed once, in path order.
		String androidMk = generate("BASE_PATH=" + base + "\nGE_ROOT=ge/src\nPROJECT_ROOT=.\n");
		assertTrue(androidMk, androidMk.contains("LOCAL_C_INCLUDES := $(LOCAL_PATH)/game \\\n$(LOCAL_PATH)/ge/src \\\n"
				+ "$(LOCAL_PATH)/ge/src/ge \\\n$(LOCAL_PATH)/ge/src/ge-android/include\n"));
		assertTrue(androidMk, androidMk.contains("LOCAL_SRC_FILES := game/main.cpp \\\nge/src/ge-android/android.c \\\n"
				+ "ge/src/ge/core.cpp \\\nge/src/other/other.cpp\n"));
	}

	@Test
	public void aBareFileNameAndARelativeBasePathWorkFromThePropertiesFolder() throws Exception {
		File jni = new File(base, "jni");
		jni.mkdirs();
		Files.write(new File(jni, "ge.properties").toPath(), "BASE_PATH=..\nGE_ROOT=ge/src\nPROJECT_ROOT=game\n".getBytes());
		// The tool runs in its own JVM from its compiled classes, so its working directory can be
		// jni and a bare file name resolves there.
		String classes = new File(AndroidMkGenerator.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process tool = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
				AndroidMkGenerator.class.getName(), "ge.properties").directory(jni).inheritIO().start();
		assertEquals(0, tool.waitFor());
		String androidMk = new String(Files.readAllBytes(new File(jni, "Android.mk").toPath()));
		// A relative BASE_PATH is written to LOCAL_PATH unchanged, while the scan resolves it from
		// the properties file's folder.
		assertTrue(androidMk, androidMk.contains("LOCAL_PATH := ..\n"));
		assertTrue(androidMk, androidMk.contains("LOCAL_SRC_FILES := game/main.cpp \\\nge/src/ge-android/android.c \\\n"
				+ "ge/src/ge/core.cpp\n"));
	}

	private void assertRefused(String properties, String named) throws Exception {
		try {
			generate(properties);
			fail();
		} catch (IllegalStateException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains(named));
		}
	}

	@Test
	public void aMissingKeyOrFolderIsRefused() throws Exception {
		assertRefused("GE_ROOT=ge/src\nPROJECT_ROOT=game\n", "BASE_PATH");
		assertRefused("BASE_PATH=" + base + "\nPROJECT_ROOT=game\n", "GE_ROOT");
		assertRefused("BASE_PATH=" + base + "\nGE_ROOT=ge/src\n", "PROJECT_ROOT");
		// The last three refuse a base, GE_ROOT or project path that does not exist or is a file,
		// and the message names that path.
		assertRefused("BASE_PATH=" + base + "/none\nGE_ROOT=ge/src\nPROJECT_ROOT=game\n", "none");
		assertRefused("BASE_PATH=" + base + "\nGE_ROOT=ge/none\nPROJECT_ROOT=game\n", "ge/none");
		assertRefused("BASE_PATH=" + base + "\nGE_ROOT=ge/src\nPROJECT_ROOT=game/main.cpp\n", "main.cpp");
	}
}
