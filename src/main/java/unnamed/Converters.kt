package unnamed

import java.time.LocalDateTime

// Type converters of the database (ISO text columns) and shared numeric helpers.
object Converters {
    @JvmStatic fun toLocalDateTime(text: String?): LocalDateTime? = text?.let(LocalDateTime::parse)
    @JvmStatic fun fromLocalDateTime(time: LocalDateTime?): String? = time?.toString()
    /**
     * Piecewise linear through the (key, value) points; outside them, scales by the nearest point's ratio.
     * A negative x maps by its magnitude, to the negative of that value.
     */
    @JvmStatic fun interpolate(x: Float, keys: FloatArray, values: FloatArray): Float {
        if (x < 0) return -interpolate(-x, keys, values)
        val i = keys.indexOfFirst { x <= it }
        if (i >= 0 && x == keys[i]) return values[i]
        if (i <= 0) { val k = if (i < 0) keys.size - 1 else 0; return x * values[k] / keys[k] }
        return values[i - 1] + (x - keys[i - 1]) / (keys[i] - keys[i - 1]) * (values[i] - values[i - 1])
    }
}
