/*
 * Lays out each device's image package under the cache directory: one root per MAC that holds
 * package.zip and an extracted folder. It also resolves scene images inside the extracted content.
 * A package counts as ready only when the Home image exists and is non-empty.
 */
package com.fenrozo.smartwatch.app.utils

import java.io.File

object ProductImagePaths {

    fun packageRoot(mac: String): File {
        // Whitespace is trimmed and colons become underscores, so "AA:BB:CC" gives the folder
        // product_image/AA_BB_CC.
        val safe = mac.trim().replace(":", "_")
        return File(PathUtils.getCacheDir(), "product_image/$safe")
    }

    fun zipFile(mac: String): File = File(packageRoot(mac), "package.zip")

    fun extractedRoot(mac: String): File = File(packageRoot(mac), "extracted")

    fun isPackageReady(mac: String): Boolean = resolve(mac, ProductImageScene.Home) != null

    fun resolve(mac: String, scene: ProductImageScene): File? {
        if (mac.isBlank()) return null
        val full = File(resolveContentRoot(mac), "${scene.folderName()}/${scene.fileName()}")
        // The result is null unless the path is a regular file with non-zero length.
        return full.takeIf { it.isFile && it.length() > 0L }
    }

    fun clearPackage(mac: String) {
        val root = packageRoot(mac)
        if (root.exists()) {
            root.deleteRecursively()
        }
    }

    /** 解压后真实目录：可能是 extracted 或其下含 0 目录的子目录 */
    private fun resolveContentRoot(mac: String): File {
        // The extracted folder is used if it holds a "0" folder. Otherwise the first child folder,
        // in listFiles order, that holds one is used; if there is none, the extracted folder
        // itself is returned.
        val extracted = extractedRoot(mac)
        if (!extracted.isDirectory) return extracted
        if (File(extracted, "0").isDirectory) return extracted
        val nested = extracted.listFiles()?.firstOrNull {
            it.isDirectory && File(it, "0").isDirectory
        }
        return nested ?: extracted
    }
}
