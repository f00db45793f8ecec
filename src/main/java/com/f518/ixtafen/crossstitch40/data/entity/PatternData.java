/*
 * A plain holder for one board row: ten byte arrays and four ints plus the id, with a no-argument
 * constructor and one that sets every column. Only pieces and order are decoded here, through
 * BitPacker, and nothing is cached, so each call decodes the bytes again. The other arrays pass in
 * and out as given. WorkRepository saves and loads the row by id, and WorkRepository.delete
 * removes it along with its work.
 */
package com.f518.ixtafen.crossstitch40.data.entity;

import com.f518.ixtafen.crossstitch40.importer.BitPacker;

import java.util.ArrayList;

/**
 * The board of a work (table t_data), its arrays packed by importer.BitPacker: PIECES the colour
 * index of each cell (packGrid), ORDER the fill order (packIntList: rows, columns, the colour
 * count, the palette, then one entry per stitch as importer.ColorHelper reads it).
 */
public class PatternData {
    /**
     * Null until the row is inserted; WorkRepository.insertData returns the key, and Work.dataId
     * refers to it.
     */
    private Long id;
    private int offsetX;
    private int offsetY;
    private int curSize;
    private int curSelected;
    /**
     * setPieces stores the bytes as given; they are unpacked only when getColorGrid runs.
     */
    private byte[] pieces;
    private byte[] fills;
    private byte[] errors;
    private byte[] errorPieces;
    private byte[] colors;
    private byte[] protects;
    private byte[] colorRemains;
    private byte[] rowLines;
    private byte[] columnLines;
    /**
     * When this is null, getOrderList returns null rather than an empty list, so callers must
     * check for null.
     */
    private byte[] order;

    public PatternData() {
    }

    /**
     * Sets every column in one step, id included. The arrays are kept by reference, not copied.
     */
    public PatternData(Long id, int offsetX, int offsetY, int curSize, int curSelected, byte[] pieces, byte[] fills, byte[] errors, byte[] errorPieces, byte[] colors, byte[] protects, byte[] colorRemains, byte[] rowLines, byte[] columnLines, byte[] order) {
        this.id = id;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.curSize = curSize;
        this.curSelected = curSelected;
        this.pieces = pieces;
        this.fills = fills;
        this.errors = errors;
        this.errorPieces = errorPieces;
        this.colors = colors;
        this.protects = protects;
        this.colorRemains = colorRemains;
        this.rowLines = rowLines;
        this.columnLines = columnLines;
        this.order = order;
    }

    /** ORDER unpacked, or null when there is none. */
    public ArrayList<Integer> getOrderList() {
        // The null check comes first, so an unset column never reaches BitPacker; otherwise the
        // whole array is decoded on every call.
        return order == null ? null : BitPacker.INSTANCE.unpackIntList(order);
    }

    /** PIECES unpacked: the colour index of each cell by row, or null when there is none. */
    public int[][] getColorGrid() {
        // Follows the same null rule as getOrderList. This getter writes nothing back, so to
        // change the board, pack a new grid and pass it to setPieces.
        return pieces == null ? null : BitPacker.INSTANCE.unpackGrid(pieces);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getCurSize() {
        return curSize;
    }

    public void setCurSize(int curSize) {
        this.curSize = curSize;
    }

    public int getCurSelected() {
        return curSelected;
    }

    public void setCurSelected(int curSelected) {
        this.curSelected = curSelected;
    }

    /**
     * Returns the stored array itself, so writing into it changes this entity's board.
     */
    public byte[] getPieces() {
        return pieces;
    }

    public void setPieces(byte[] pieces) {
        this.pieces = pieces;
    }

    public byte[] getFills() {
        return fills;
    }

    public void setFills(byte[] fills) {
        this.fills = fills;
    }

    public byte[] getErrors() {
        return errors;
    }

    public void setErrors(byte[] errors) {
        this.errors = errors;
    }

    public byte[] getErrorPieces() {
        return errorPieces;
    }

    public void setErrorPieces(byte[] errorPieces) {
        this.errorPieces = errorPieces;
    }

    public byte[] getColors() {
        return colors;
    }

    public void setColors(byte[] colors) {
        this.colors = colors;
    }

    public byte[] getProtects() {
        return protects;
    }

    public void setProtects(byte[] protects) {
        this.protects = protects;
    }

    public byte[] getColorRemains() {
        return colorRemains;
    }

    public void setColorRemains(byte[] colorRemains) {
        this.colorRemains = colorRemains;
    }

    public byte[] getRowLines() {
        return rowLines;
    }

    public void setRowLines(byte[] rowLines) {
        this.rowLines = rowLines;
    }

    public byte[] getColumnLines() {
        return columnLines;
    }

    public void setColumnLines(byte[] columnLines) {
        this.columnLines = columnLines;
    }

    public byte[] getOrder() {
        return order;
    }

    public void setOrder(byte[] order) {
        this.order = order;
    }
}
