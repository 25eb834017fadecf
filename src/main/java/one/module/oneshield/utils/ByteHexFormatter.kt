/*
 * Formats one byte as exactly two lowercase hex digits, e.g. 10 becomes "0a".
 */
package one.module.oneshield.utils

object ByteHexFormatter : (Byte) -> String {

    override fun invoke(byte: Byte): String {
        return "%02x".format(byte)
    }
}
