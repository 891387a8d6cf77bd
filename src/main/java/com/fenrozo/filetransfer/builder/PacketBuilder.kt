/*
 * Turns file-transfer requests into Packet objects, one builder per command, and never sends them.
 * Each builder is stateless, so they can be called in any order. Multi-byte numbers are written
 * most significant byte first, and only their low bytes are kept. File names are UTF-8 with a
 * one-byte length prefix capped at 255 bytes. Every packet's payloadLength is its payload size
 * plus one. moduleId is never passed, so Packet's default value applies.
 */
package com.fenrozo.filetransfer.builder

import com.fenrozo.filetransfer.model.FileDataChunk
import com.fenrozo.filetransfer.model.FileInfo
import com.fenrozo.filetransfer.model.FtpCommand
import com.fenrozo.filetransfer.model.ListFileTypeFilter
import com.fenrozo.filetransfer.model.Packet
import com.fenrozo.filetransfer.model.TransferPurpose
import com.fenrozo.filetransfer.model.VerificationResult
import com.fenrozo.filetransfer.protocol.ProtocolDefinitions

/**
 * 蓝牙传输协议报文构造器
 *
 * 职责：构造所有类型的传输报文，不负责报文发送
 */
object PacketBuilder {

    // ============================================================
    // 公开方法：构造报文
    // ============================================================

    /**
     * 构造传输启动报文（0x00）
     * @param fileInfo 文件信息
     */
    fun buildTransferStartPacket(fileInfo: FileInfo): Packet {
        // Names longer than 255 encoded bytes are cut to their first 255 bytes so the length fits
        // the one-byte field. An empty name gives length 0 and no name bytes.
        val fileNameBytes = fileInfo.fileName.toByteArray(Charsets.UTF_8)
        val fileNameLength = fileNameBytes.size.coerceIn(0, 255)

        // 1024 bytes exceeds the largest payload this method can write: 5 (size) + 2 (type) + 2 +
        // 255 (name) + 3 (chunk size) + 2 (purpose) = 269. No write runs past the end, and copyOf
        // later trims the unused tail.
        val buffer = ByteArray(1024)
        var offset = 0

        // 必选字段：File Length (0x07) - Length: 4
        buffer[offset++] = 0x07.toByte()
        // Each field is a tag byte followed by its value. The size keeps its low 32 bits, most
        // significant first, so 70000 (0x00011170) becomes 00 01 11 70.
        buffer[offset++] = (fileInfo.fileSize shr 24).toByte()
        buffer[offset++] = (fileInfo.fileSize shr 16).toByte()
        buffer[offset++] = (fileInfo.fileSize shr 8).toByte()
        buffer[offset++] = fileInfo.fileSize.toByte()

        // 必选字段：File Type (0x08) - Length: 1
        buffer[offset++] = 0x08.toByte()
        buffer[offset++] = fileInfo.fileType.value

        // 必选字段：File Name (0x09) - Length: 0-255
        buffer[offset++] = 0x09.toByte()
        // The name field carries an explicit length byte, unlike the fixed-width fields around it.
        buffer[offset++] = fileNameLength.toByte()
        if (fileNameLength > 0) {
            System.arraycopy(fileNameBytes, 0, buffer, offset, fileNameLength)
            offset += fileNameLength
        }

        // 必选字段：Chunk Size (0x0A) - Length: 2
        buffer[offset++] = 0x0A.toByte()
        // A zero or negative size becomes 1 and an oversized one becomes MAX_CHUNK_SIZE before
        // being written as two bytes.
        val chunkSize = fileInfo.chunkSize.coerceIn(1, ProtocolDefinitions.MAX_CHUNK_SIZE)
        buffer[offset++] = (chunkSize shr 8).toByte()
        buffer[offset++] = chunkSize.toByte()

        // 可选字段：Transfer Purpose (0x0B) - Length: 1
        if (fileInfo.transferPurpose != TransferPurpose.DEFAULT) {
            // This is reached only for a non-DEFAULT purpose. A DEFAULT purpose leaves no 0x0B
            // entry, and the payload ends after the chunk-size field.
            buffer[offset++] = 0x0B.toByte()
            buffer[offset++] = fileInfo.transferPurpose.value
        }

        // 构造Payload（去除末尾多余字节）
        val payload = buffer.copyOf(offset)

        // Length = Payload长度 + 1
        return Packet(
            payloadLength = payload.size + 1,
            command = FtpCommand.TRANSFER_START,
            payload = payload
        )
    }

    /**
     * 构造传输停止报文（0x01）
     * Payload为空
     */
    fun buildTransferStopPacket(): Packet {
        // With an empty payload, payloadLength is 1. The ack, next-chunk and retry builders below
        // have this same shape and differ only in command.
        return Packet(
            payloadLength = 1,
            command = FtpCommand.TRANSFER_STOP,
            payload = ByteArray(0)
        )
    }

    /**
     * 构造传输启动确认报文（0x02）
     * Payload为空
     */
    fun buildTransferAckPacket(): Packet {
        return Packet(
            payloadLength = 1,
            command = FtpCommand.TRANSFER_ACK,
            payload = ByteArray(0)
        )
    }

    /**
     * 构造请求下一块报文（0x04）
     * Payload为空
     */
    fun buildNextChunkRequestPacket(): Packet {
        return Packet(
            payloadLength = 1,
            command = FtpCommand.NEXT_CHUNK_REQUEST,
            payload = ByteArray(0)
        )
    }

    /**
     * 构造请求重发报文（0x05）
     * Payload为空
     */
    fun buildRetryRequestPacket(): Packet {
        return Packet(
            payloadLength = 1,
            command = FtpCommand.RETRY_REQUEST,
            payload = ByteArray(0)
        )
    }

    /**
     * 构造文件数据块报文（0x0A）
     * @param chunk 块数据（数据内容 + 块序号 + 块校验和）
     */
    fun buildFileDataPacket(chunk: FileDataChunk): Packet {
        val dataLength = chunk.data.size
        val metadataSize = 6 // index(2) + checksum(4)
        // The layout is the data first, then a 2-byte index and a 4-byte checksum, all sized from
        // chunk.data. For example, 128 data bytes give a 134-byte payload and payloadLength 135.
        val payloadSize = dataLength + metadataSize

        val payload = ByteArray(payloadSize)
        var offset = 0

        // 数据内容（固定长度）
        System.arraycopy(chunk.data, 0, payload, offset, dataLength)
        // The index follows the data directly as its low 16 bits, most significant first, so 300
        // becomes 01 2C.
        offset += dataLength

        // 块序号 (2字节，大端序)
        payload[offset++] = (chunk.chunkIndex shr 8).toByte()
        payload[offset++] = chunk.chunkIndex.toByte()

        // 块校验和 (4字节，大端序)
        payload[offset++] = (chunk.checksum shr 24).toByte()
        // The checksum keeps its low 32 bits in the same big-endian order as the file size in the
        // start packet.
        payload[offset++] = (chunk.checksum shr 16).toByte()
        payload[offset++] = (chunk.checksum shr 8).toByte()
        payload[offset++] = chunk.checksum.toByte()

        return Packet(
            payloadLength = payloadSize + 1,
            command = FtpCommand.FILE_DATA,
            payload = payload
        )
    }

    /**
     * 构造传输完成报文（0x06）
     */
    fun buildTransferCompletePacket(fileChecksum: Long): Packet {
        // Only the low 32 bits of the Long checksum are kept, most significant first. This gives a
        // fixed 4-byte payload and payloadLength 5.
        val payload = ByteArray(4).apply {
            this[0] = (fileChecksum shr 24).toByte()
            this[1] = (fileChecksum shr 16).toByte()
            this[2] = (fileChecksum shr 8).toByte()
            this[3] = fileChecksum.toByte()
        }

        return Packet(
            payloadLength = 5,
            command = FtpCommand.TRANSFER_COMPLETE,
            payload = payload
        )
    }

    /**
     * 构造Put请求报文（0x20）
     * @param fileName 文件名（UTF-8编码）
     * @param fileSize 文件大小（字节）
     * @param fileType 文件类型
     */
    fun buildPutPacket(fileName: String, fileSize: Long, fileType: Byte): Packet {
        val fileNameBytes = fileName.toByteArray(Charsets.UTF_8)
        // The name is cut to 255 encoded bytes here too, matching the start packet.
        val fileNameLength = fileNameBytes.size.coerceIn(0, 255)

        // fileNameLength(1) + fileNameBytes + fileSize(4) + fileType(1)
        val payload = ByteArray(1 + fileNameLength + 4 + 1)

        // The layout is length byte, name, 4-byte size, 1-byte type. For example, "a.txt" (5
        // bytes) gives an 11-byte payload and payloadLength 12.
        var offset = 0
        payload[offset++] = fileNameLength.toByte()

        // 文件名
        if (fileNameLength > 0) {
            System.arraycopy(fileNameBytes, 0, payload, offset, fileNameLength)
            offset += fileNameLength
        }

        // 文件大小 (4字节，大端序)
        payload[offset++] = (fileSize shr 24).toByte()
        // Sizes of 4 GiB or more lose their high bits, since only four bytes are written.
        payload[offset++] = (fileSize shr 16).toByte()
        payload[offset++] = (fileSize shr 8).toByte()
        payload[offset++] = fileSize.toByte()

        // 文件类型 (1字节)
        payload[offset++] = fileType

        return Packet(
            payloadLength = payload.size + 1,
            command = FtpCommand.PUT,
            payload = payload
        )
    }

    /**
     * 构造Get请求报文（0x30）
     * @param fileName 文件名（UTF-8编码）
     */
    fun buildGetPacket(fileName: String): Packet {
        // This is the same length-prefixed name payload that buildSizePacket and buildDelePacket
        // build; only the command differs.
        val fileNameBytes = fileName.toByteArray(Charsets.UTF_8)
        val fileNameLength = fileNameBytes.size.coerceIn(0, 255)

        // The payload is one length byte plus up to 255 name bytes, so it spans 1 to 256 bytes.
        val payload = ByteArray(1 + fileNameLength)
        payload[0] = fileNameLength.toByte()

        if (fileNameLength > 0) {
            System.arraycopy(fileNameBytes, 0, payload, 1, fileNameLength)
        }

        return Packet(
            payloadLength = payload.size + 1,
            command = FtpCommand.GET,
            payload = payload
        )
    }

    /**
     * 构造Size请求报文（0x50）
     * @param fileName 文件名（UTF-8编码）
     */
    fun buildSizePacket(fileName: String): Packet {
        // The layout is identical to the Get request: length byte, then the name bytes.
        val fileNameBytes = fileName.toByteArray(Charsets.UTF_8)
        val fileNameLength = fileNameBytes.size.coerceIn(0, 255)

        val payload = ByteArray(1 + fileNameLength)
        payload[0] = fileNameLength.toByte()

        if (fileNameLength > 0) {
            System.arraycopy(fileNameBytes, 0, payload, 1, fileNameLength)
        }

        return Packet(
            payloadLength = payload.size + 1,
            command = FtpCommand.SIZE,
            payload = payload
        )
    }

    /**
     * 构造List请求报文（0x10）
     * @param filter 文件类型过滤
     */
    fun buildListPacket(filter: ListFileTypeFilter): Packet {
        // The filter's byte is the whole payload, so payloadLength is fixed at 2.
        val payload = ByteArray(1)
        payload[0] = filter.value

        return Packet(
            payloadLength = 2,
            command = FtpCommand.LIST,
            payload = payload
        )
    }

    /**
     * 构造文件校验结果报文（0x0E）
     * @param result 校验结果
     */
    fun buildVerificationResultPacket(result: VerificationResult): Packet {
        // The result's byte is copied as given and is the only payload byte.
        val payload = ByteArray(1)
        payload[0] = result.value

        return Packet(
            payloadLength = 2,
            command = FtpCommand.VERIFICATION_RESULT,
            payload = payload
        )
    }

    /**
     * 构造删除请求报文（0x40）
     * @param fileName 文件名（UTF-8编码）
     */
    fun buildDelePacket(fileName: String): Packet {
        // The layout is identical to the Get and Size requests. An empty name yields the single
        // byte 00.
        val fileNameBytes = fileName.toByteArray(Charsets.UTF_8)
        val fileNameLength = fileNameBytes.size.coerceIn(0, 255)

        val payload = ByteArray(1 + fileNameLength)
        payload[0] = fileNameLength.toByte()

        if (fileNameLength > 0) {
            System.arraycopy(fileNameBytes, 0, payload, 1, fileNameLength)
        }

        return Packet(
            payloadLength = payload.size + 1,
            command = FtpCommand.DELE,
            payload = payload
        )
    }
}
