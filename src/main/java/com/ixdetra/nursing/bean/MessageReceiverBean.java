package com.ixdetra.nursing.bean;

/**
 * The row type MessagesReciverAdapter is declared with; its rows are MessageBean.
 */
public class MessageReceiverBean extends BaseModel {
}
