package com.fenrozo.filetransfer.log

/** The wrapper that [FileTransferLog] builds once per source logger and hands out; it delegates every call. */
class CachedFileTransferLogger(source: FileTransferLogger) : FileTransferLogger by source
