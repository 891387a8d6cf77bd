/*
 * Describes one outgoing data write with its write type, priority, sequence number, creation time
 * and optional tag. Its ordering puts higher priority first, then lower sequence, so a
 * PriorityQueue of tasks yields first-in-first-out order within each level.
 */
package com.fenrozo.smartwatch.bluetoothlib

data class DataSendTask(
    val data: ByteArray,
    val writeType: Int,
    val priority: DataSendPriority,
    val sequence: Int,
    val timestamp: Long = System.currentTimeMillis(),
    val sendTag: String? = null
) : Comparable<DataSendTask> {
    
    // 比较优先级，优先级相同则比较发送序号（确保发送顺序）
    override fun compareTo(other: DataSendTask): Int {
        // Operands are swapped so that higher priority compares smaller: URGENT(3) against LOW(0)
        // gives 0.compareTo(3) = -1, which puts URGENT first.
        val priorityCompare = other.priority.value.compareTo(this.priority.value)
        if (priorityCompare != 0) return priorityCompare
        return this.sequence.compareTo(other.sequence)
    }

    // 按数组内容比较 data
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DataSendTask

        if (!data.contentEquals(other.data)) return false
        if (writeType != other.writeType) return false
        if (priority != other.priority) return false
        if (sequence != other.sequence) return false
        if (timestamp != other.timestamp) return false
        if (sendTag != other.sendTag) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashing the array contents matches the contentEquals check in equals, so equal tasks get
        // equal hashes.
        var result = data.contentHashCode()
        result = 31 * result + writeType
        result = 31 * result + priority.hashCode()
        result = 31 * result + sequence
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (sendTag?.hashCode() ?: 0)
        return result
    }
}
