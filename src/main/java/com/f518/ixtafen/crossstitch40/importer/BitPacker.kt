/*
 * Converts boolean arrays, int arrays, int lists and small int grids to and from compact byte
 * arrays, with one pack and one unpack method per shape. Each shape has its own layout, so bytes
 * must be unpacked by the method matching the packer that made them. Boolean arrays keep every
 * dimension as one header byte, read back unsigned as 0 to 255. Their cells are flattened in
 * row-major order and stored one bit each, lowest bit first.
 */
package com.f518.ixtafen.crossstitch40.importer

import java.nio.ByteBuffer
import kotlin.experimental.or

// Packed arrays start with one size byte per dimension, followed by one bit per value.
object BitPacker {

    /**
     * Index i selects the bit for flat position i % 8 within its byte, so eight cells share one
     * byte starting at the lowest bit.
     */
    private val BIT_MASKS = byteArrayOf(
        0x1.toByte(),
        0x2.toByte(),
        0x4.toByte(),
        0x8.toByte(),
        0x10.toByte(),
        0x20.toByte(),
        0x40.toByte(),
        0x80.toByte()
    )

    fun unpackBooleans(bytes: ByteArray): BooleanArray {
        val k = bytes[0].toInt() and 0xFF
        val out = BooleanArray(k)
        for (i in 0 until k) {
            val bt = BIT_MASKS[i % 8].toInt() and 0xFF
            val pk = bytes[1 + i / 8].toInt() and 0xFF
            // True only when the masked bit is set in the packed byte.
            out[i] = bt == (bt and pk)
        }
        return out
    }

    fun unpackBooleans2D(bytes: ByteArray): Array<BooleanArray> {
        val k1 = bytes[0].toInt() and 0xFF
        val k2 = bytes[1].toInt() and 0xFF
        val out = Array(k1) { BooleanArray(k2) }
        for (v1 in 0 until k1) for (v2 in 0 until k2) {
            // Row-major flat index: in a 3 by 4 array, cell [1][2] gives p = 6, which is byte 2 +
            // 0 under mask 0x40.
            val p = v1 * k2 + v2
            val bt = BIT_MASKS[p % 8].toInt() and 0xFF
            val pk = bytes[2 + p / 8].toInt() and 0xFF
            out[v1][v2] = bt == (bt and pk)
        }
        return out
    }

    fun unpackBooleans3D(bytes: ByteArray): Array<Array<BooleanArray>> {
        val k1 = bytes[0].toInt() and 0xFF
        val k2 = bytes[1].toInt() and 0xFF
        val k3 = bytes[2].toInt() and 0xFF
        val out = Array(k1) { Array(k2) { BooleanArray(k3) } }
        for (v1 in 0 until k1) for (v2 in 0 until k2) for (v3 in 0 until k3) {
            // Row-major flat index across three dimensions: with sizes 2, 3, 4, cell [1][2][3]
            // gives p = (1 * 3 + 2) * 4 + 3 = 23, read from byte 3 + 2 under mask 0x80.
            val p = (v1 * k2 + v2) * k3 + v3
            val bt = BIT_MASKS[p % 8].toInt() and 0xFF
            val pk = bytes[3 + p / 8].toInt() and 0xFF
            out[v1][v2][v3] = bt == (bt and pk)
        }
        return out
    }

    /**
     * Output is a 4-byte count of both lists together, then every int of list followed by every
     * int of extra, each 4 bytes in ByteBuffer's default big-endian order; a null extra adds
     * nothing.
     */
    fun packIntList(list: ArrayList<Int>, extra: ArrayList<Int>?): ByteArray {
        val byteBuffer = ByteBuffer.allocate((1 + list.size + (extra?.size ?: 0)) * 4)
        byteBuffer.putInt(list.size + (extra?.size ?: 0))
        for (i in list.indices)
            // Absolute puts place element i at byte 4 * (i + 1), just after the count header.
            byteBuffer.putInt(4 * (i + 1), list[i])
        if (extra != null) {
            for (i in 0 until extra.size) {
                byteBuffer.putInt(4 * (i + 1 + list.size), extra[i])
            }
        }
        return byteBuffer.array()
    }

    fun packInts(ints: IntArray): ByteArray {
        val byteBuffer = ByteBuffer.allocate(ints.size * 4 + 1)
        byteBuffer.put(ints.size.toByte())
        // The int view starts at the buffer's current position, which is 1 after the size byte, so
        // the ints begin at byte offset 1.
        byteBuffer.asIntBuffer().put(ints)
        return byteBuffer.array()
    }

    fun packBooleans(booleans: BooleanArray): ByteArray {
        val lst = ByteArray(1 + (booleans.size + 7) / 8)
        lst[0] = booleans.size.toByte()
        for (i in booleans.indices) {
            if (booleans[i])
                lst[1 + i / 8] = lst[1 + i / 8] or BIT_MASKS[i % 8]
        }
        return lst
    }

    fun packBooleans2D(booleans: Array<BooleanArray>): ByteArray {
        val k1 = booleans.size
        // Row 0 supplies the width for every row, so the array must have at least one row.
        val k2 = booleans[0].size
        val lst = ByteArray(2 + (k1 * k2 + 7) / 8)
        lst[0] = k1.toByte()
        lst[1] = k2.toByte()
        for (i1 in 0 until k1) for (i2 in 0 until k2) if (booleans[i1][i2]) {
            val p = i1 * k2 + i2
            lst[2 + p / 8] = lst[2 + p / 8] or BIT_MASKS[p % 8]
        }
        return lst
    }

    fun packBooleans3D(booleans: Array<Array<BooleanArray>>): ByteArray {
        val k1 = booleans.size
        val k2 = booleans[0].size
        val k3 = booleans[0][0].size
        val lst = ByteArray(3 + (k1 * k2 * k3 + 7) / 8)
        lst[0] = k1.toByte()
        lst[1] = k2.toByte()
        lst[2] = k3.toByte()
        for (i1 in 0 until k1) for (i2 in 0 until k2) for (i3 in 0 until k3) if (booleans[i1][i2][i3]) {
            val p = (i1 * k2 + i2) * k3 + i3
            lst[3 + p / 8] = lst[3 + p / 8] or BIT_MASKS[p % 8]
        }
        return lst
    }

    /**
     * Stores the two dimensions, then each cell as a single byte in row-major order; unpackGrid
     * reads cells back unsigned, so values from 0 to 255 survive the round trip.
     */
    fun packGrid(grid: Array<IntArray>): ByteArray {
        val k1 = grid.size
        val k2 = grid[0].size
        val byteBuffer = ByteBuffer.allocate(2 + k1 * k2)
        byteBuffer.put(k1.toByte())
        byteBuffer.put(k2.toByte())
        for (by1 in 0 until k1) for (by2 in 0 until k2) {
            byteBuffer.put(grid[by1][by2].toByte())
        }
        return byteBuffer.array()
    }

    fun unpackIntList(bytes: ByteArray): ArrayList<Int> {
        val list = ByteBuffer.wrap(bytes)
        val len = list.int
        val ret = ArrayList<Int>(len * 2)
        // Reads exactly the count written by packIntList's header.
        for (i in 1..len) ret.add(list.int)
        return ret
    }

    fun unpackInts(bytes: ByteArray): IntArray {
        val list = ByteBuffer.wrap(bytes)
        val size = list.get().toInt() and 0xFF
        val result = IntArray(size)
        // As in packInts, the int view begins after the size byte that get() has just consumed.
        list.asIntBuffer().get(result, 0, size)
        return result
    }

    fun unpackGrid(bytes: ByteArray): Array<IntArray> {
        val list = ByteBuffer.wrap(bytes)
        val k1 = list.get().toInt() and 0xFF
        val k2 = list.get().toInt() and 0xFF
        val result = Array(k1) { IntArray(k2) }
        for (by1 in 0 until k1) for (by2 in 0 until k2) {
            result[by1][by2] = list.get().toInt() and 0xFF
        }
        return result
    }
}
