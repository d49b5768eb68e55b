/*
 * Abstract base for an operation on a file, typed by an Arguments subclass that holds the target
 * File; subclasses do the work in operate or operateSaf and report through the start, result and
 * access callbacks.
 */
package it.gardatro.fvh.util;

import java.io.File;
import java.util.UUID;

abstract public class FileOperation<A extends FileOperation.Arguments> {

    /**
     * Each instance takes the hash of a random UUID, so two operations can, rarely, share an id.
     */
    protected final int id = UUID.randomUUID().hashCode();

    public static abstract class Arguments {

        private final File target;

        protected Arguments(File target) {
            this.target = target;
        }

        protected File getTarget() { return target; }
    }

    public abstract boolean needsWriteAccess();

    abstract void onStartOperation(A arguments);

    abstract void onResult(boolean result, A arguments);

    abstract void onAccessDenied();

    abstract void onRequestingAccess();

    public abstract boolean operate(A arguments);

    public abstract boolean operateSaf(A arguments);

}
