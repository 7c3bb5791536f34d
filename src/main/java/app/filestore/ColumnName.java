package app.filestore;

/**
 * Columns of a file-manager transfer session that FileDatabase can be asked for.
 */
public enum ColumnName {
    OperationType,
    SrcName,
    DstName
}
