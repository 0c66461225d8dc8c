/*
 * Checks under Robolectric that copyAssetFile writes an asset into filesDir and returns that file,
 * keeps an existing copy by default, and replaces it only with overwrite = true.
 */
package jp.melvalia.kh.khflutter.util

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContextExtTest {
    @Test
    fun copiesAnAssetAndReplacesAnExistingCopyOnlyWhenAsked() {
        val context = RuntimeEnvironment.getApplication()
        val asset = "asset copied by copyAssetFile\n"

        val file = context.copyAssetFile("sample.txt")
        assertEquals(File(context.filesDir, "sample.txt"), file)
        assertEquals(asset, file.readText())

        file.writeText("edited")
        // Without overwrite the edited text survives, so the copy is skipped when the target file
        // already exists.
        context.copyAssetFile("sample.txt")
        assertEquals("edited", file.readText())
        context.copyAssetFile("sample.txt", overwrite = true)
        assertEquals(asset, file.readText())
    }
}
