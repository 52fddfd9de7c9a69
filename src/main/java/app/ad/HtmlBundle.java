package app.ad;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HtmlBundle implements HtmlSource {

    /**
     * new Handler() binds to the Looper of the thread that builds this object, so construction
     * must happen on a thread with a Looper; UnzipTask posts its result here.
     */
    public Handler handler = new Handler();
    public final String zipPath;
    public final String rootDir;
    public String indexUrl;

    public HtmlBundle(Context context, String zipPath, int version) {
        this.zipPath = zipPath;
        String contentRoot = context.getFilesDir().getAbsolutePath();
        // Each version gets its own folder, e.g. version 3 gives <filesDir>/WebApiManager/htmls/3.
        this.rootDir = contentRoot + "/WebApiManager/htmls/" + version;
        File rootDir = new File(this.rootDir);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
    }

    public static void unzip(HtmlBundle bundle) throws Exception {
        Objects.requireNonNull(bundle);
        ZipInputStream zipIn = null;
        try {
            String outputDirPath = bundle.rootDir + "/output/";
            File output = new File(outputDirPath);
            // The canonical form of the output folder is the reference for the containment check
            // below.
            String canonicalPath = output.getCanonicalPath();
            if (output.exists()) {
                output.delete();
            }
            output.mkdirs();
            int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            FileInputStream fileIn = new FileInputStream(bundle.zipPath);
            zipIn = new ZipInputStream(new BufferedInputStream(fileIn));
            ArrayList<String> htmlPaths = new ArrayList<>();
            for (ZipEntry entry; (entry = zipIn.getNextEntry()) != null; ) {
                String entryName = entry.getName();
                String entryFullPath = outputDirPath + entryName;
                if (entry.isDirectory()) {
                    // 不用创建目录
                } else {
                    // 过滤非法文件
                    File file = new File(entryFullPath);
                    String entryCanonicalPath = file.getCanonicalPath();
                    // An entry such as ../x.js resolves outside output, fails both tests and
                    // aborts the whole extraction with SecurityException.
                    if (!entryCanonicalPath.equals(canonicalPath)
                            && !entryCanonicalPath.startsWith(canonicalPath + File.separator)) {
                        throw new SecurityException();
                    }
                    File dirs = new File(file.getParent());
                    if (!dirs.exists()) {
                        dirs.mkdirs();
                    }
                    // 创建文件
                    file.createNewFile();
                    // 收集HTML文件
                    if (entryName.contains(".html")) {
                        htmlPaths.add(entryFullPath);
                    }
                    // write
                    try (FileOutputStream outputStream = new FileOutputStream(entryFullPath)) {
                        int byteCount;
                        // read returns -1 at the end of the current entry, not the archive, so
                        // each file gets only its own bytes.
                        while ((byteCount = zipIn.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, byteCount);
                        }
                        outputStream.flush();
                    }
                    // 用于读取下一个ZipEntry
                    zipIn.closeEntry();
                }
            }
            // A lone HTML file is used whatever its name; with several, the first whose path
            // contains index.html in archive order wins.
            if (htmlPaths.size() == 1) {
                bundle.indexUrl = "file://" + htmlPaths.get(0);
            } else {
                for (String path : htmlPaths) {
                    if (path.contains("index.html")) {
                        bundle.indexUrl = "file://" + path;
                        break;
                    }
                }
            }
            // With no index found, a plain Exception reaches the caller.
            if (bundle.indexUrl == null) {
                throw new Exception("unzip failure: index.html not found");
            }
            zipIn.close();
        } catch (MalformedURLException mue) {
            throw mue;
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            if (zipIn != null) {
                zipIn.close();
            }
        }
    }
}
