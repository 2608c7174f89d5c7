package com.ixrorio.chromium.browser;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * Limits a file chooser to allowedPath. It is the only root, and children, traversal and parent
 * lookups are refused outside it.
 */
public class RestrictedFileSystemView extends FileSystemView {

    private FileSystemView delegate;
    private File allowedPath;

    public RestrictedFileSystemView(FileSystemView delegate, File allowedPath) {
        this.delegate = delegate;
        this.allowedPath = allowedPath;
    }

    @Override
    public File createFileObject(File dir, String filename) {
        return delegate.createFileObject(dir, filename);
    }

    @Override
    public File getChild(File parent, String fileName) {
        File child = delegate.getChild(parent, fileName);
        if (isWithinAllowedPath(child)) {
            return child;
        } else {
            // A child outside the allowed tree is hidden by returning null.
            return null;
        }
    }

    @Override
    public boolean isRoot(File f) {
        return delegate.isRoot(f);
    }

    @Override
    public boolean isParent(File folder, File file) {
        return delegate.isParent(folder, file);
    }

    @Override
    public File[] getRoots() {
        return new File[]{allowedPath};
    }

    @Override
    public File createNewFolder(File containingDir) throws IOException {
        // No folder is ever created through this view.
        return null;
    }

    @Override
    public File getParentDirectory(File dir) {
        // The allowed directory is the only root, so its own parent is refused like any outside one.
        File parent = delegate.getParentDirectory(dir);
        if (isWithinAllowedPath(dir) && isWithinAllowedPath(parent)) {
            return parent;
        } else {
            return null;
        }
    }

    @Override
    public Boolean isTraversable(File f) {
        return isWithinAllowedPath(f) && delegate.isTraversable(f);
    }

    private boolean isWithinAllowedPath(File file) {
        // With no file or no allowed path, everything is treated as outside.
        if (file == null || allowedPath == null) {
            return false;
        }
        // For example, with allowed /data/rec, /data/rec and /data/rec/a pass but /data/records
        // fails. Canonical paths resolve ".." segments and symbolic links first, so /data/rec/../x
        // and a link under /data/rec that leads elsewhere fail too.
        String path;
        String allowed;
        try {
            path = file.getCanonicalPath();
            allowed = allowedPath.getCanonicalPath();
        } catch (IOException e) {
            return false;
        }
        // Match the allowed directory itself or entries below it, not siblings sharing its name prefix
        return path.equals(allowed)
                || path.startsWith(allowed.endsWith(File.separator) ? allowed : allowed + File.separator);
    }

}
