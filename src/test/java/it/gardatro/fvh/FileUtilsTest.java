/*
 * Unit tests for FileUtils on a JUnit temporary folder, with no Android runtime. They cover the
 * recursive path listing, recursive delete, and how the extension is taken from a path.
 */
package it.gardatro.fvh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.gardatro.fvh.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void pathsUnderReachNestedFoldersAndDeleteRemovesThem() throws Exception {
        File root = temp.newFolder("storage");
        File nested = new File(root, "Movies/holiday");
        nested.mkdirs();
        File top = new File(root, "a.mp4.fvh");
        File deep = new File(nested, "b.mp4");
        top.createNewFile();
        deep.createNewFile();

        List<String> paths = FileUtils.getPathsUnder(root);
        // Listing order is not fixed, so the paths are sorted first. "Movies/holiday/b.mp4" sorts
        // before "a.mp4.fvh" because capitals come first.
        Collections.sort(paths);
        assertEquals(Arrays.asList(deep.getAbsolutePath(), top.getAbsolutePath()), paths);
        // Given a plain file, the listing holds just that file.
        assertEquals(Collections.singletonList(top.getAbsolutePath()), FileUtils.getPathsUnder(top));

        assertTrue(FileUtils.delete(root));
        assertFalse(root.exists());
    }

    @Test
    public void extensionIsTheLastOneInLowerCase() {
        assertEquals(".fvh", FileUtils.getExtension("/storage/clip.mp4.fvh"));
        assertEquals(".jpg", FileUtils.getExtension("/storage/Photo.JPG"));
        // A leading dot alone is not an extension, and a trailing dot gives none either.
        assertEquals("", FileUtils.getExtension("/storage/.nomedia"));
        assertEquals("", FileUtils.getExtension("/storage/a."));
    }
}
