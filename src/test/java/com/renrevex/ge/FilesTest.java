/*
 * Tests the engine's file calls for each location. External storage is read and written only while
 * mounted, internal assets can only be read, and an unknown location number fails. A failed read
 * gives null as a string but an empty array as bytes.
 */
package com.renrevex.ge;

import static com.renrevex.ge.files.Files.LOCATION_EXTERNAL;
import static com.renrevex.ge.files.Files.LOCATION_INTERNAL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class FilesTest extends ActivityTest {

	@Test
	public void externalFilesAreWrittenReadAndDeleted() {
		// External writes need the mounted state; the last test shows them refused once the media
		// is removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] save = "level=3\n".getBytes();
		assertTrue(Ge.writeFileFromByteArray(LOCATION_EXTERNAL, "aliens/save.txt", save));
		assertArrayEquals(save, Ge.readFileAsByteArray(LOCATION_EXTERNAL, "aliens/save.txt"));
		assertEquals("level=3\n", Ge.readFileAsString(LOCATION_EXTERNAL, "aliens/save.txt"));
		assertTrue(Ge.fileExists(LOCATION_EXTERNAL, "aliens/save.txt"));
		assertTrue(Ge.fileLastModified(LOCATION_EXTERNAL, "aliens/save.txt") > 0);
		// Writing the nested path created its folder, which now reports as a directory.
		assertTrue(Ge.fileIsDirectory(LOCATION_EXTERNAL, "aliens"));
		assertFalse(Ge.fileIsDirectory(LOCATION_EXTERNAL, "aliens/save.txt"));
		assertTrue(Ge.fileDelete(LOCATION_EXTERNAL, "aliens/save.txt"));
		assertFalse(Ge.fileExists(LOCATION_EXTERNAL, "aliens/save.txt"));
		// After a delete, a byte read gives an empty array, not null.
		assertEquals(0, Ge.readFileAsByteArray(LOCATION_EXTERNAL, "aliens/save.txt").length);
	}

	@Test
	public void assetsAreReadOnly() {
		assertEquals("hello\n", Ge.readFileAsString(LOCATION_INTERNAL, "hello.txt"));
		assertArrayEquals("hello\n".getBytes(), Ge.readFileAsByteArray(LOCATION_INTERNAL, "hello.txt"));
		assertTrue(Ge.fileExists(LOCATION_INTERNAL, "hello.txt"));
		assertFalse(Ge.writeFileFromByteArray(LOCATION_INTERNAL, "hello.txt", new byte[1]));
		assertFalse(Ge.fileDelete(LOCATION_INTERNAL, "hello.txt"));
		assertFalse(Ge.fileIsDirectory(LOCATION_INTERNAL, "hello.txt"));
		// Assets have no modification time, so zero comes back.
		assertEquals(0, Ge.fileLastModified(LOCATION_INTERNAL, "hello.txt"));
		assertFalse(Ge.fileExists(LOCATION_INTERNAL, "missing.txt"));
		assertNull(Ge.readFileAsString(LOCATION_INTERNAL, "missing.txt"));
		assertEquals(0, Ge.readFileAsByteArray(LOCATION_INTERNAL, "missing.txt").length);
	}

	@Test
	public void anUnknownLocationOrUnmountedMediaFails() {
		// 7 is no known location, so each call returns its failure value instead of throwing.
		assertNull(Ge.readFileAsString(7, "hello.txt"));
		assertFalse(Ge.writeFileFromByteArray(7, "hello.txt", new byte[1]));
		assertFalse(Ge.fileExists(7, "hello.txt"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With the media removed, writes are refused and reads come back empty.
		assertFalse(Ge.writeFileFromByteArray(LOCATION_EXTERNAL, "save.txt", new byte[1]));
		assertEquals(0, Ge.readFileAsByteArray(LOCATION_EXTERNAL, "save.txt").length);
	}
}
