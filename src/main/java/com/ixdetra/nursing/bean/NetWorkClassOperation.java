package com.ixdetra.nursing.bean;

import android.view.View;

/**
 * A schedule-table edit waiting to be sent: what to do with which entry, and the cell it shows in.
 */
public class NetWorkClassOperation {
    private Integer operation;  // Common.OPERATION_CLASS_*
    private ClassDetailsBean classDetailsBean;
    private int row;
    private int column;
    private View view;

    public Integer getOperation() {
        return operation;
    }

    public void setOperation(Integer operation) {
        this.operation = operation;
    }

    public ClassDetailsBean getClassDetailsBean() {
        return classDetailsBean;
    }

    public void setClassDetailsBean(ClassDetailsBean classDetailsBean) {
        this.classDetailsBean = classDetailsBean;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setView(View view) {
        this.view = view;
    }
}
