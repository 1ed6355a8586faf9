/*
 * Installs component zip packages into per-version directories. Each install path first clears the
 * version dir and then builds the new version in a scratch directory. It unzips into that
 * directory and renames it onto the version dir, and the version is accepted only when
 * component.loadConfigIfAbsent() then succeeds. assemblePreset does this for packages split across
 * asset files and checked by MD5, while install picks installDelta or installFull from
 * isDirectPackage(). clearOldVersions prunes older version folders but spares the two newest and
 * any version in use, and the install and cleanup methods synchronize on the assembler instance.
 */
package com.ximalaya.ting.android.hybridview.assemble;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.DebugComponent;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;
import com.ximalaya.ting.android.hybridview.component.util.StreamUtil;
import com.ximalaya.ting.android.hybridview.util.FileDigestUtils;
import com.ximalaya.ting.android.hybridview.util.FileUtils;
import com.ximalaya.ting.android.hybridview.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

/**
 * 组件安装器，完成zip包的解压、安装工作。
 *
 */
public class ComponentAssembler {

    private static final String TAG = "comp_assembler";

    private Context context;
    /**
     * Scratch root for assembly. Only its path is computed here; the directories beneath it are
     * created by mkdirs calls in the install methods.
     */
    private File tmpDir;

    /**
     * Used only by clearOldVersions to look up the cached copy of a component. It may be null, and
     * then only the given component's own version is protected from deletion.
     */
    private ComponentManager manager;

    public ComponentAssembler(Context context, ComponentManager manager) {
        this.context = context;
        this.tmpDir = new File(context.getFileStreamPath("tmp").getAbsolutePath());
        this.manager = manager;
    }

    /**
     * 复制assets下的组件到安装目录
     *
     * @param comp
     * @return 安装目录
     */
    public File assemblePreset(PresetComponent comp) {
        // Null is rejected with IllegalArgumentException here, whereas the install methods signal
        // a null argument with AssembleException codes.
        if (comp == null) {
            throw new IllegalArgumentException();
        }
        // 记录开始时间
        long beginTime = System.nanoTime();
        // The listed asset files are pieces of one zip that are joined in array order. A null or
        // empty list means there is nothing to install, and the method returns null.
        String[] files = comp.getFileList();
        if (files == null || files.length <= 0) {
            //配置文件不存在，终止
            Log.i(TAG, "assemble cost " + (System.nanoTime() - beginTime) / 1e6f + " ms");
            return null;
        }
        String compId = comp.getId();
        String version = comp.getVersion();
        Random random = new Random(System.currentTimeMillis());
        // nextInt(0xf000) yields 0..61439, so adding 0x1000 gives 4096..65535, and the hex suffix
        // is always four digits, from "1000" to "ffff".
        String innerName = Integer.toHexString(random.nextInt(0xf000) + 0x1000);
        // The joined zip is named compId.suffix without the version, so its path differs from the
        // scratch directory from createTempFile, which inserts the version.
        File tmpFile = new File(tmpDir, compId + "." + innerName);
        File fileTarget = getInstallFile(comp);
        File temp = createTempFile(compId, version);
        FileUtils.delete(temp);
        temp.mkdirs();

        InputStream in = null;
        OutputStream out = null;

        // Any earlier copy of this version is deleted, or else its parent is created, so the later
        // renameTo moves the scratch directory onto a path that does not exist yet.
        if (fileTarget.exists()) {
            FileUtils.delete(fileTarget);
        } else {
            File parent = fileTarget.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }

        // 拼装成tmpFile
        try {
            out = new FileOutputStream(tmpFile);
            // One 4 KB buffer is reused for every piece. Each piece's stream is closed before the
            // next is opened, and the finally block closes the last one again in case a copy
            // threw.
            byte[] buffer = new byte[4096];
            for (String file : files) {
                in = context.getAssets().open(file);
                StreamUtil.copy(in, out, buffer);
                out.flush();
                StreamUtil.closeQuietly(in);
            }
        } catch (IOException e) {
            // A failed copy removes the partial zip, the version dir and the scratch dir;
            // execution then goes on into the verification block below.
            FileUtils.delete(tmpFile);
            FileUtils.delete(fileTarget);
            FileUtils.delete(temp);
            Log.e(TAG, "read big file to temp dir failed", e);
        } finally {
            StreamUtil.closeQuietly(out);
            StreamUtil.closeQuietly(in);
        }

        try {
            // 清空temp
            FileUtils.delete(temp);
            temp.mkdirs();

            // 验证md5
            String md5 = FileDigestUtils.md5(tmpFile);
            if (!comp.getMd5().equals(md5)) {
                FileUtils.delete(tmpFile);
                return null;
            }

            // 解压到temp下
            ZipUtils.unzip(tmpFile.getAbsolutePath(), temp.getAbsolutePath());

            // 解压成功，改名成功，且配置验证通过，则认为成功
            if (temp.renameTo(fileTarget)) {
                Log.i(TAG,
                      "unzip and rename preset comp package: " + compId + "(" + version + ") success");
                // 验证config
                if (comp.loadConfigIfAbsent()) {
                    Log.i(TAG, "validate comp package: " + compId + "(" + version + ") success");
                    // Success returns here without the timing log below, which only the failures
                    // that fall through reach.
                    return fileTarget;
                }
                Log.w(TAG, "unzip and rename succeed, but validate: " + compId + "(" + version
                      + ") failed");
                FileUtils.delete(fileTarget);
            } else {
                Log.w(TAG, "unzip succeed, but rename comp package: " + compId + "(" + version
                      + ") failed");
                FileUtils.delete(fileTarget);
            }
        } catch (Exception e) {
            FileUtils.delete(fileTarget);
            Log.e(TAG, "unzip failed", e);
        } finally {
            Log.i(TAG, "delete temp file: " + temp.getAbsolutePath());
            FileUtils.delete(temp);

            Log.i(TAG, "delete temp file: " + tmpFile.getAbsolutePath());
            FileUtils.delete(tmpFile);
        }
        long endTime = System.nanoTime();
        float costTime = (endTime - beginTime) / 1e6f;
        Log.i(TAG, "assemble cost " + costTime + " ms");
        return null;
    }


    /**
     * 根据组件包是否增量，做对应的安装操作
     *
     * @param zip
     * @param component
     * @return
     */
    public boolean install(File zip, Component component) throws Exception {
        // The same null checks run again inside installDelta and installFull. A true
        // isDirectPackage() routes to installDelta, which also needs a non-empty dep version or
        // throws IllegalArgumentException.
        if (zip == null) {
            throw new AssembleException(ErrorCodes.ZIP_NOT_FOUND);
        }
        if (component == null) {
            throw new AssembleException(ErrorCodes.COMPONENT_NOT_FOUND);
        }
        if (component.isDirectPackage()) {
            return installDelta(zip, component);
        } else {
            return installFull(zip, component);
        }
    }

    /**
     * 执行增量更新操作
     *
     * @param component
     * @return
     */
    public synchronized boolean installDelta(File zip, Component component) throws IllegalStateException, AssembleException, IOException {
        if (zip == null) {
            throw new AssembleException(ErrorCodes.ZIP_NOT_FOUND);
        }
        if (component == null) {
            throw new AssembleException(ErrorCodes.COMPONENT_NOT_FOUND);
        }
        // This throws IllegalArgumentException rather than an AssembleException. Passing it
        // guarantees a non-empty dep version, so getDeltaFile below cannot return null.
        if (!(component.isDirectPackage() && !TextUtils.isEmpty(component.getDepVersion()))) {
            throw new IllegalArgumentException();
        }

        //旧版本组件包
        File lastVersionDir = getDeltaFile(component);
        String compId = component.getId();
        String version = component.getVersion();
        //先保存到临时文件中
        File target = createTempFile(compId, version);
        //target用来放解压后的文件
        FileUtils.delete(target);
        target.mkdirs();

        File fileTarget = getInstallFile(component);
        if (fileTarget.exists()) {
            FileUtils.delete(fileTarget);
        } else {
            File parent = fileTarget.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }

        boolean success = false;
        try {
            //把对应的老版本拷贝过来
            success = FileUtils.copyDir(lastVersionDir, target);

            // 如果成功，则解压更新
            if (success) {
                try {
                    // The zip is extracted into the directory that already holds the copied old
                    // version, so its entries land over or beside those files.
                    ZipUtils.unzip(zip.getAbsolutePath(), target.getAbsolutePath());
                } catch (IOException e) {
                    throw new AssembleException(ErrorCodes.UNZIP_FAILED, e.getMessage());
                }
                Log.i(TAG, "unzip delta comp package: " + compId + "(" + version + ") success");


                boolean isSuccess = target.renameTo(fileTarget);
                if (isSuccess) {
                    Log.i(TAG, "rename " + target.getAbsolutePath() + " --> " + fileTarget.getAbsolutePath() + " succeed");
                } else {
                    throw new AssembleException(ErrorCodes.RENAME_FAILED, "rename " + target.getAbsolutePath() + " --> " + fileTarget.getAbsolutePath() + " failed");
                }

                success = component.loadConfigIfAbsent();
                if (!success) {
                    throw new AssembleException(ErrorCodes.CONFIG_MISSING, "config.json miss");
                }
            }
        } catch (IOException e) {
            throw new AssembleException(ErrorCodes.COPY_FAILED, "delta update:" + "copy failed");
        } finally {
            // 删除temp
            FileUtils.delete(target);

            // success was last set either by copyDir or by the config check. When it is false, the
            // half-built version dir is removed.
            if (!success) {
                FileUtils.delete(fileTarget);
            }
        }
        return success;
    }

    public synchronized boolean installFull(File zip, Component component) throws AssembleException, IOException {
        if (zip == null) {
            throw new AssembleException(ErrorCodes.ZIP_NOT_FOUND);
        }
        if (component == null) {
            throw new AssembleException(ErrorCodes.COMPONENT_NOT_FOUND);
        }
        String compId = component.getId();
        String version = component.getVersion();

        File fileTarget = getInstallFile(component);
        if (fileTarget.exists()) {
            FileUtils.delete(fileTarget);
        } else {
            File parent = fileTarget.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }

        // 解压zip包到temp目录，注意temp目录在assemble完成后一定要删除
        File temp;
        // Debug packages are assembled in the manager's debug directory rather than under tmp;
        // both kinds of name follow the pattern compId.version.suffix.
        if( component instanceof DebugComponent) {
            temp = createDebugFile(compId, version);
        } else {
            temp = createTempFile(compId, version);
        }
        FileUtils.delete(temp);
        temp.mkdirs();

        boolean result = false;
        // 清空temp目录
        try {
            // Extraction starts from an empty directory, even if an earlier run left files under
            // the same random name.
            FileUtils.delete(temp);
            temp.mkdirs();

            // 解压到temp下
            try {
                ZipUtils.unzip(zip.getAbsolutePath(), temp.getAbsolutePath());
            } catch (IOException e) {
                throw new AssembleException(ErrorCodes.UNZIP_FAILED, e.getMessage());
            }
            Log.i(TAG, "unzip comp package: " + component.getId() + "(" + component.getVersion()
                  + ") success");

            // 解压成功，改名成功，则认为成功
            boolean isSuccess = temp.renameTo(fileTarget);
            if (isSuccess) {
                Log.i(TAG, "rename from " + temp.getAbsolutePath() + " --> " + fileTarget.getAbsolutePath() + " succeed");
            } else {
                throw new AssembleException(ErrorCodes.RENAME_FAILED, "rename " + temp.getAbsolutePath() + " --> " + fileTarget.getAbsolutePath() + " failed");
            }

            // 验证config
            result = component.loadConfigIfAbsent();
            if (!result) {
                throw new AssembleException(ErrorCodes.CONFIG_MISSING);
            }
            // The method returns true or throws; it never returns false.
            return result;
        } finally {

            // 删除temp
            FileUtils.delete(temp);

            if (!result) {
                FileUtils.delete(fileTarget);
            }
        }
    }

    /**
     * 清除老版本组件包
     *
     * @param component
     */
    public synchronized void clearOldVersions(Component component) {
        if (component == null) {
            return;
        }
        // Each child of the component dir is treated as a version folder named by its version
        // string.
        File compDir = getComponentDir(component);
        // 最近的两个版本文件夹以外的，全删除
        File[] children = compDir.listFiles();
        // With two or fewer folders nothing is deleted. A null result, as when the path is not a
        // directory or cannot be read, also returns early.
        if (children == null || children.length <= 2) {
            return;
        }
        //按照版本降序排列
        Arrays.sort(children, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                File file1 = (File) object1;
                File file2 = (File) object2;
                return compareFiles(file1, file2);
            }

            public int compareFiles(File file1, File file2) {
                if (file2 == null || file1 == null) {
                    return 0;
                }
                // Descending version order of folder names, as Component.compareVersion ranks them.
                return Component.compareVersion(file2.getName(), file1.getName());
            }
        });

        // The cached component may hold a different version from the one passed in. Both versions
        // are kept, even when they fall outside the newest two.
        Component cachedComponent = null;
        if (manager != null) {
            cachedComponent = manager.getCachedComponent(component.getId());
        }
        //跳过最新的两个版本
        for (int i = 2; i < children.length; i++) {
            File child = children[i];
            // 如果当前版本在cache装载列表里，一定不能删
            if (!TextUtils.isEmpty(component.getVersion()) && component.getVersion().equals(child.getName())) {
                continue;
            }
            if (cachedComponent != null && !TextUtils.isEmpty(cachedComponent.getVersion()) && cachedComponent.getVersion().equals(child.getName())) {
                continue;
            }
            Log.d(TAG, " clear old version " + child.getName());
            FileUtils.delete(child);
        }
    }

    /**
     * Random is seeded with the current time, so calls within the same millisecond give the same
     * suffix. The callers delete and recreate the returned path before they use it.
     */
    public File createTempFile(String compId, String version) {
        Random random = new Random(System.currentTimeMillis());
        String innerName = Integer.toHexString(random.nextInt(0xf000) + 0x1000);
        return new File(tmpDir, compId + "." + version + "." + innerName);
    }

    /**
     * Same naming as createTempFile, but the directory is placed under the debug dir of the
     * ComponentManager singleton rather than under tmpDir.
     */
    public File createDebugFile(String compId, String version) {
        Random random = new Random(System.currentTimeMillis());
        String innerName = Integer.toHexString(random.nextInt(0xf000) + 0x1000);
        return new File(ComponentManager.getInstance().getDebugDir(), compId + "." + version + "." + innerName);
    }

    /**
     * 获取一个组件的安装目录
     *
     * @param component
     * @return
     */
    public File getComponentDir(Component component) {
        if (component == null) {
            return null;
        }
        // Parent of the version folders; clearOldVersions lists its children as versions.
        return new File(component.getComponentDir());
    }

    /**
     * 获取最终安装路径
     *
     * @param component
     * @return 安装路径
     */
    public File getInstallFile(Component component) {
        if (component == null) {
            return null;
        }
        // Final install location. assemblePreset, installDelta and installFull each delete it
        // before building, then rename their scratch directory onto it.
        return new File(component.getVersionDir());
    }

    /**
     * 获取增量更新老版本保存文件
     *
     * @param component
     * @return
     */
    public File getDeltaFile(Component component) {
        if (component == null) {
            return null;
        }
        // Null when the component has no dep version; installDelta rejects that case before
        // calling here.
        if (!TextUtils.isEmpty(component.getDepVersion())) {
            return new File(component.getComponentDir() + File.separator + component.getDepVersion());
        }
        return null;
    }

}
