/*
 * Computes the SHA-1 digest of a string's UTF-8 bytes and returns it as 40 uppercase hex
 * characters.
 */
package hashing

import java.security.MessageDigest

object Sha1Hash {

    private fun digest(type: String, input: String): String {
        val md = MessageDigest.getInstance(type)

        val out = md.digest(input.toByteArray(Charsets.UTF_8))

        val hex = StringBuilder(2 * out.size)

        for (b in out) {
            // The mask drops sign extension: byte 0xA3 becomes int 0xFFFFFFA3, then shifting and
            // masking leave 0xA, and the low nibble gives 3, so the output is "A3".
            hex.append("0123456789ABCDEF"[b.toInt() shr 4 and 0xF])
            hex.append("0123456789ABCDEF"[b.toInt() and 0xF])
        }

        return hex.toString()
    }

    fun sha1(input: String): String {
        return digest("SHA-1", input)
    }

}
