/*
 * Deletes a file or a whole directory tree from a path: delete picks deleteFile or
 * deleteDirectory, and deleteDirectory recurses through its own entries before removing the
 * emptied folder. Each method reports failure by returning false and logging to standard output
 * rather than throwing.
 */
package com.fenrozo.smartwatch.app.utils;

import java.io.File;

public class DeleteFileUtil {
    /**
     * 删除指定文件或目录
     *
     * @param filePath 要删除文件或目录的路径
     * @return 删除成功返回 true，否则返回 false；
     */
    public static boolean delete(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            System.out.println("删除文件失败:" + filePath + "不存在！");
            return false;
        }
        if (file.isFile()) {
            return deleteFile(filePath);
        } else {
            return deleteDirectory(filePath);
        }
    }

    /**
     * 删除指定目录及目录下文件
     *
     * @param dir 要删除目录的文件路径
     * @return 删除目录成功返回 true，否则返回 false；
     */
    public static boolean deleteDirectory(String dir) {
        boolean flag = true;
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            System.out.println("删除目录失败：" + dir + "不存在！");
            return false;
        }
        // 删除文件夹中的所有文件和文件夹
        File[] files = dirFile.listFiles();
        // listFiles gives null when the directory cannot be read, so the directory is left as it
        // is.
        if (files == null) {
            return false;
        }
        // Stops at the first failed entry; entries removed before it stay removed, so a false
        // result can mean a partly emptied tree.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {  //文件
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else if (files[i].isDirectory()) {  //文件夹进行递归
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        // Past this point every child is gone except entries that are neither file nor directory,
        // which the loop skips; any such entry left makes the directory delete below fail.
        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }
        //删除当前空目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + dir + "成功！");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 要删除的文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // A directory path or a missing path both return false here without deleting anything.
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + filePath + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + filePath + "失败！");
                return false;
            }
        } else {
            System.out.println("删除单个文件失败：" + filePath + "不存在！");
            return false;
        }
    }
}
