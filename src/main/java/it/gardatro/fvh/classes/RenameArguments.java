/*
 * Carries the new name next to the target that the base Arguments holds. The name is a bare file
 * name, which RenameOperation resolves against the target's folder.
 */
package it.gardatro.fvh.classes;

import it.gardatro.fvh.util.FileOperation;

import java.io.File;

/** The file to rename and its new name, in the same folder. */
public class RenameArguments extends FileOperation.Arguments {

    private final String newName;

    public RenameArguments(File target, String newName) {
        super(target);
        this.newName = newName;
    }

    public String getNewName() { return newName; }
}
