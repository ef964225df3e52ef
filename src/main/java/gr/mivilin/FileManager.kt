/*
 * Prunes date-named files older than seven days from a folder, then creates the target file and
 * appends text to it. Both entry points fall back to the working folder when filePath is null or
 * blank, and store that path back into the field.
 */
package gr.mivilin

import gr.mivilin.extras.Utils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class FileManager(var filePath: String?, var fileName: String) {

    /** Suppose the file name will be date-based (with format yyyy-MM-dd)*/
    fun init(extension: String?) {
        if (filePath.isNullOrBlank()) filePath = Utils.getWorkingFolderAbsolutePath()

        // A null or blank extension matches nothing, so nothing is deleted; a matching name that
        // does not begin with a date makes parse throw.
        File(filePath!!).walk().filter { !it.isDirectory && !extension.isNullOrBlank() && it.extension == extension }.forEach {
            val fileDate: Date = SimpleDateFormat("yyyy-MM-dd").parse(it.nameWithoutExtension)

            val cal = Calendar.getInstance()
            cal.add(Calendar.DATE, -7)

            // Formatting and reparsing the cutoff drops the time of day, so a file dated exactly
            // seven days ago is kept.
            if (fileDate < SimpleDateFormat("yyyy-MM-dd").parse(SimpleDateFormat("yyyy-MM-dd").format(cal.time)))
                it.delete()
        }

        createFile()
    }

    private fun createFile() {
        val file = File("$filePath/$fileName")
        file.createNewFile()
    }

    private fun deleteFile(name: String) {
        val file = File("$filePath/$name")
        file.delete()
    }

    fun writeFile(message: String) {
        if (filePath.isNullOrBlank()) filePath = Utils.getWorkingFolderAbsolutePath()

        val file = File("$filePath/$fileName")
        file.appendText(message)
    }
}
