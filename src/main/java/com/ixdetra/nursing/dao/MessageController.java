/*
 * Downloads the user's received and sent messages into local tables and answers local queries over
 * them. getMessageData and getMySendMessage request one page of up to 1000 items from startId 0,
 * reverse the order the server returned, replace the whole table through replaceTable, and post a
 * result event on EventBus. The query methods read MessageBean or MessageSendBean rows through the
 * inherited db with xUtils Selector, filtered by msgType, and some of them reverse the rows that
 * findAll returns. getLatestMessageByTypeId treats the last row findAll returns as the newest.
 */
package com.ixdetra.nursing.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.bean.MessageBean;
import com.ixdetra.nursing.bean.MessageSendBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

public class MessageController extends BaseController {

    public MessageController(Context context) {
        super(context);
    }

    public void getMessageData() {
        String url = URLs.Q_MyMessage(context);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        // Only this first page is requested, so any messages past the first 1000 are never
        // fetched.
        rq.addQueryStringParameter("pageSize", "1000");
        rq.addQueryStringParameter("startId", "0");
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new
                ReturnCallBack(context) {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccessData(String data) {
                        // A null or "[]" body posts the success event without touching the table,
                        // so the messages already stored stay.
                        if (data != null && !data.equals("[]")) {
                            Gson gson = GsonBuilderUtil.create();
                            List<MessageBean> messagelist = null;
                            // A parse failure posts 20020 and leaves messagelist null. The table
                            // is then kept.
                            try {
                                messagelist = gson
                                        .fromJson(data, new TypeToken<List<MessageBean>>() {
                                        }.getType());
                            } catch (Exception e) {
                                EventBus.getDefault().post(Common.EVENTBUS_Q_MYMESSAGES_FAIL);
                            }
                            if (messagelist != null) {
                                // The list is reversed before saving, so rows are stored in the
                                // opposite order to the server's reply.
                                Collections.reverse(messagelist);
                                try {
                                    replaceTable(MessageBean.class, messagelist);
                                    EventBus.getDefault().post(Common.EVENTBUS_Q_MYMESSAGES_SUCCESS);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                    EventBus.getDefault().post(Common.EVENTBUS_Q_MYMESSAGES_FAIL);
                                }
                            }
                        } else {
                            EventBus.getDefault().post(Common.EVENTBUS_Q_MYMESSAGES_SUCCESS);
                        }
                    }

                    @Override
                    public void onOtherStatusData(String excdata) {
                        // Any other reply status posts the fail event, and the stored messages are
                        // left unchanged.
                        EventBus.getDefault().post(Common.EVENTBUS_Q_MYMESSAGES_FAIL);
                    }
                });
    }

    /**
     * Follows the same flow as getMessageData for sent messages. Here a parse or database failure
     * is only logged and posts no event.
     */
    public void getMySendMessage() {
        String url = URLs.Q_MySendMessage(context);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        rq.addQueryStringParameter("pageSize", "1000");
        rq.addQueryStringParameter("startId", "0");
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new
                ReturnCallBack(context) {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccessData(String data) {
                        if (data != null && !data.equals("[]")) {
                            Gson gson = GsonBuilderUtil.create();
                            List<MessageSendBean> messagelist = null;
                            try {
                                messagelist = gson
                                        .fromJson(data, new TypeToken<List<MessageSendBean>>() {
                                        }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (messagelist != null) {
                                Collections.reverse(messagelist);
                                try {
                                    // Goes through the same transactional replace, so a failed
                                    // save keeps the previously stored sent messages.
                                    replaceTable(MessageSendBean.class, messagelist);
                                    EventBus.getDefault().post(Common.EVENTBUS_Q_MYSENDMESSAGES_SUCCESS);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // A null or "[]" body is reported as success and the table is kept.
                            EventBus.getDefault().post(Common.EVENTBUS_Q_MYSENDMESSAGES_SUCCESS);
                        }
                    }

                    @Override
                    public void onOtherStatusData(String excdata) {

                    }
                });
    }

    /** Replaces the table's rows with these in one transaction, so a failed save keeps the old rows. */
    private void replaceTable(Class<?> type, List<?> rows) throws DbException {
        DbUtils db = appContext.getDbUtils();
        // The transaction begins before the drop, so a failure during saveAll rolls the drop back
        // as well.
        db.getDatabase().beginTransaction();
        try {
            db.dropTable(type);
            db.saveAll(rows);
            // The transaction is marked successful only after saveAll returns. An exception skips
            // this line, and endTransaction then rolls back.
            db.getDatabase().setTransactionSuccessful();
        } finally {
            // Because endTransaction sits in finally, it runs on every path, committing or rolling
            // back, and the transaction is never left open.
            db.getDatabase().endTransaction();
        }
    }

    /*  -------------@本地数据库方法集合@------------- */

    /**
     * 根据消息类型判断是否有没读的新消息
     *
     * @return
     */
    public boolean isExistNewMessage(Integer msgType) {
        // Returns true when at least one stored message of the type has readState 0. It returns
        // false when none match or the read throws.
        boolean boolresult = false;
        try {
            Selector selector = Selector.from(MessageBean.class)
                    .where("msgType", "=", msgType).and("readState", "=", 0);
            List<MessageBean> list = null;
            list = db.findAll(selector);
            if (list != null && list.size() > 0) {
                boolresult = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return boolresult;
    }

    /**
     * 根据消息类型获取消息列表
     *
     * @return
     */
    public List<MessageBean> getMessageListByTypeId(Integer msgType) {
        // Returns null when the read throws. Otherwise it returns the matching rows in reverse of
        // findAll's order, so the last row read comes first.
        List<MessageBean> list = null;
        try {
            Selector selector = Selector.from(MessageBean.class).
                    where("msgType", "=", msgType);
            list = db.findAll(selector);
            if (list != null && list.size() > 0) {
                Collections.reverse(list);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 根据消息类型和创建时间范围获取消息列表
     * @param msgType
     * @return
     */
    public List<MessageBean> getMessageListByTypeId(Integer msgType,Long starttime,Long endTime) {
        // The time range is half-open. For example, starttime 1000 and endTime 2000 include
        // createTime 1000 and exclude 2000. Unlike the one-argument overload, the result is not
        // reversed.
        List<MessageBean> list = null;
        try {
            Selector selector = Selector.from(MessageBean.class).
                    where("msgType", "=", msgType).and(WhereBuilder.b("createTime", ">=", starttime).and("createTime"," < ",endTime));
            list = db.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据消息类型获取发送消息列表
     *
     * @param msgType
     * @return
     */
    public List<MessageSendBean> getSendMessageListByTypeId(Integer msgType) {
        // Works like getMessageListByTypeId but on the sent-message table: rows are reversed, and
        // null is returned on a read error.
        List<MessageSendBean> list = null;
        try {
            Selector selector = Selector.from(MessageSendBean.class).
                    where("msgType", "=", msgType);
            list = db.findAll(selector);
            if (list != null && list.size() > 0) {
                Collections.reverse(list);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取消息列表
     *
     * @return
     */
    public List<MessageBean> getMessageList() {
        List<MessageBean> list = null;
        try {
            // Returns every received message in findAll's order, or null when the read throws.
            list = db.findAll(MessageBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 根据消息类型获取最新的一条来显示
     *
     * @return
     */
    public MessageBean getLatestMessageByTypeId(Integer msgType) {
        // Reverses the matching rows and takes the first, which is the last row findAll returned.
        // It returns null when nothing matches or the read throws.
        MessageBean result = null;
        try {
            Selector selector = Selector.from(MessageBean.class).
                    where("msgType", "=", msgType);
            List<MessageBean> list = db.findAll(selector);
            if (list != null && list.size() > 0) {
                Collections.reverse(list);
                result = list.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }
}
