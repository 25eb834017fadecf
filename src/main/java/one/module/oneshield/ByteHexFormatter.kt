/*
 * Formats a number as two lowercase hex digits of its low byte: 300 gives 2c, -1 gives ff.
 */
package one.module.oneshield

class ByteHexFormatter : (Number) -> String {
    
    companion object {
        val instance = ByteHexFormatter()
    }
    
    override fun invoke(value: Number): String {
        return "%02x".format(value.toInt().toByte())
    }
    
}
