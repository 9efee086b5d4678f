/*
 * Adapts a flat list of BaseModel rows to a RecyclerView and draws a load-state footer on the last
 * row. Every holder created here inflates the footer layout, and subclasses override
 * onCreateViewHolder to supply their own row layouts. On bind, the footer views are shown only
 * when the row is the last one and state is one of the four footer states; getRealView then fills
 * the row itself. Each list mutator changes mDatas and then calls notifyDataSetChanged, so the
 * whole list redraws. Click and long-click callbacks are attached at bind time when a listener has
 * been registered.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.BaseModel;
import com.ixdetra.nursing.utils.StringUtils;
import com.ixdetra.nursing.utils.TDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * T only bounds the subclass row type and the type accepted by addItem(int, T); mDatas itself
 * holds any BaseModel.
 */
public abstract class ListBaseAdapter<T extends BaseModel> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * setState only stores the value and does not redraw anything. The footer changes when a row
     * is next bound, for example after one of the notify calls below.
     */
    public static final int STATE_EMPTY_ITEM = 0;
    public static final int STATE_LOAD_MORE = 1;
    public static final int STATE_NO_MORE = 2;
    public static final int STATE_NO_DATA = 3;
    public static final int STATE_LESS_ONE_PAGE = 4;
    public static final int STATE_NETWORK_ERROR = 5;
    public static final int STATE_OTHER = 6;
    /**
     * Footer content is drawn only for STATE_LOAD_MORE, STATE_NO_MORE, STATE_EMPTY_ITEM and
     * STATE_NETWORK_ERROR. With this default, the footer views are hidden.
     */
    protected int state = STATE_LESS_ONE_PAGE;// 加载尾部view的状态
    protected int mScreenWidth;

    public LayoutInflater mInflater;
    private RecyclerView.ViewHolder holder;
    private int position;

    /**
     * Fetches the inflater lazily from the first context it is given and caches it in mInflater.
     * Later calls return that same inflater, whatever context they pass.
     */
    protected LayoutInflater getLayoutInflater(Context context) {
        if (mInflater == null) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return mInflater;
    }

    public void setScreenWidth(int width) {
        mScreenWidth = width;
    }

    public void setState(int mState) {
        state = mState;
    }

    public int getState() {
        return state;
    }

    /**
     * Set from the parent view on every onCreateViewHolder call, so it stays null until the first
     * holder is created.
     */
    public Context mContext;// 上下文
    /**
     * Public, and replaced outright by setData, so it can become null. getData() restores an empty
     * list; removeItem and clear expect it to be non-null.
     */
    public ArrayList<BaseModel> mDatas = new ArrayList<BaseModel>();// 数据

    /**
     * These are string resource ids, not text. The footer shows them while loading, when there is
     * no more data and when the list is empty; the setters below change them.
     */
    protected int _loadmoreText = R.string.loading;
    protected int _loadFinishText = R.string.loading_no_more;
    protected int _noDateText = R.string.error_view_no_data;

    public ListBaseAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        mContext = viewGroup.getContext();
        ListBaseAdapter<T>.MyViewHolder<BaseModel> holder = new MyViewHolder<>(getLayoutInflater(mContext).inflate(R.layout.list_cell_footer, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // 尾部view的处理
        if (holder instanceof ListBaseAdapter<?>.MyViewHolder<?>){
            ListBaseAdapter<T>.MyViewHolder<?> vholder = (ListBaseAdapter<T>.MyViewHolder<?>) holder;
            // Footer content is shown only at the last position and only in the four footer states;
            // otherwise the footer views are hidden.
            // getItemCount adds no extra row, so the last position is the last data row.
            if (!(position != getItemCount()-1 || getState()!= STATE_LOAD_MORE && getState()!=STATE_NO_MORE  && state!=STATE_EMPTY_ITEM && getState()!=STATE_NETWORK_ERROR)){
                // When loadMoreHasBg returns false, the footer background is dropped, and nothing
                // here puts it back on that holder later.
                if(!loadMoreHasBg()){
                    vholder.mFooterView.setBackgroundDrawable(null);
                }

                switch (getState()) {
                    case STATE_EMPTY_ITEM:
                        vholder.progress.setVisibility(View.GONE);
                        vholder.mFooterView.setVisibility(View.VISIBLE);
                        // _noDateText is a resource id, so the setText(int) overload runs. The
                        // text view's visibility is not changed here and keeps whatever an earlier
                        // bind set.
                        vholder.text.setText(_noDateText);
                        break;
                    case STATE_LOAD_MORE:
                        setFooterViewLoading(vholder, "");
                        break;
                    case STATE_NO_MORE:
                        vholder.mFooterView.setVisibility(View.VISIBLE);
                        vholder.progress.setVisibility(View.GONE);
                        vholder.text.setVisibility(View.VISIBLE);
                        vholder.text.setText(_loadFinishText);
                        break;
                    case STATE_NETWORK_ERROR:
                        vholder.mFooterView.setVisibility(View.VISIBLE);
                        vholder.progress.setVisibility(View.GONE);
                        vholder.text.setVisibility(View.VISIBLE);
                        // Chooses the message by current connectivity: a load-error text while
                        // online, a no-network text otherwise.
                        if(TDevice.hasInternet())
                            vholder.text.setText("加载出错了");
                        else
                            vholder.text.setText("没有可用的网络");
                        break;
                    default:
                        vholder.progress.setVisibility(View.GONE);
                        vholder.mFooterView.setVisibility(View.GONE);
                        vholder.text.setVisibility(View.GONE);
                        break;
                }
            } else {
                vholder.progress.setVisibility(View.GONE);
                vholder.mFooterView.setVisibility(View.GONE);
                vholder.text.setVisibility(View.GONE);
            }
        }

        // 条目的点击事件处理
        if (position != mDatas.size()) {
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens rather than captured at
                        // bind, so it stays correct after rows shift without a rebind.
                        int pos = holder.getLayoutPosition();
                        if (pos != mDatas.size())
                            mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        if (pos != mDatas.size())
                            mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                        // Returning false leaves the long press unconsumed, so the view may also
                        // deliver a click when the press ends.
                        return false;
                    }
                });
            }
            // Negative positions are clamped to 0 before the row is handed to the subclass.
            getRealView(holder, position < 0 ? 0 : position );
        }
    }

    public int getDataSize() {
        return mDatas.size();
    }

    /**
     * Holds one listener at a time. A new one reaches only rows bound afterwards, because
     * listeners are attached during bind.
     */
    private OnItemClickLitener mOnItemClickLitener=null;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Only stored here; subclasses decide when to call it.
     */
    public OnViewClickLitener mOnViewClickLitener=null;
    public void setOnViewClickLitener(OnViewClickLitener onViewClickLitener) {
        this.mOnViewClickLitener = onViewClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public interface OnViewClickLitener {
        void onViewClick(View view, int position);
    }

    /**
     * @param holder
     * @param position 条目位置
     */
    public abstract void getRealView(RecyclerView.ViewHolder holder, int position) ;

    /**
     * Uses the position as the id, so an item's id changes whenever it moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        getState();
        return getDataSize();
    }

    /**
     * 设置数据
     *
     * @param datas
     */
    public void setData(ArrayList<BaseModel> datas) {
        // Keeps the caller's list object rather than a copy, so changes the caller makes later
        // show up after the next notify. A null list is accepted.
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * 获取数据
     */
    public ArrayList<BaseModel> getData() {
        // Recreates an empty list if setData was given null, so callers never get null here.
        if (mDatas == null) {
            mDatas = new ArrayList<BaseModel>();
        }
        return mDatas;
    }

    /**
     * 获取数据
     *
     * @param position
     */
    public Serializable getData(int position) {
        // Returns the element typed as Serializable, which compiles only because BaseModel is
        // Serializable. An index outside 0..size-1 throws IndexOutOfBoundsException.
        if (mDatas == null) {
            mDatas = null;
            return null;
        }
        return mDatas.get(position);
    }


    /**
     * 增添数据
     *
     * @param datas
     */
    public void addData(List<BaseModel> datas) {
        // Null or empty input, or a null list, is skipped, but the notify still runs and redraws
        // every row.
        if (mDatas != null && datas != null && !datas.isEmpty()) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }


    /**
     * 增添一条数据
     *
     * @param item
     */
    public void addItem(BaseModel item) {
        // When the list is null the add is skipped, but the notify still runs.
        if (mDatas != null){
            mDatas.add(item);
        }
        notifyDataSetChanged();
    }
    //append item @index
    public void addItem(int index, T item) {
        // index must be within 0..size, where size appends at the end; any other value makes
        // ArrayList throw IndexOutOfBoundsException.
        if (mDatas != null)
            mDatas.add(index, item);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element that equals item. If none matches, the list is unchanged but the
     * notify still runs.
     */
    public void removeItem(Object item) {
        mDatas.remove(item);
        notifyDataSetChanged();
    }

    /**
     * 清除所有数据
     */
    public void clear() {
        // Empties the same list object in place, so a list passed to setData is emptied for its
        // caller too.
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置上拉加载文本
     *
     * @param loadmoreText
     */
    public void setLoadmoreText(int loadmoreText) {
        // Takes a string resource id. It is used only when setFooterViewLoading receives an empty
        // message.
        this._loadmoreText = loadmoreText;
    }

    /**
     * 设置加载完毕文本
     *
     * @param loadFinishText
     */
    public void setLoadFinishText(int loadFinishText) {
        this._loadFinishText = loadFinishText;
    }

    /**
     * 设置无数据文本
     *
     * @param noDataText
     */
    public void setNoDataText(int noDataText) {
        this._noDateText = noDataText;
    }

    /**
     * 是否有加载更多的背景
     *
     * @return
     */
    protected boolean loadMoreHasBg() {
        return true;
    }

    /**
     * Non-static inner class. ViewUtils fills the three fields by id, so the footer layout has to
     * contain text, mFooterView and progressbar views.
     */
    class  MyViewHolder<T extends BaseModel> extends RecyclerView.ViewHolder {
        @ViewInject(R.id.text)
        TextView text;
        @ViewInject(R.id.mFooterView)
        LinearLayout mFooterView;
        @ViewInject(R.id.progressbar)
        ProgressBar progress;
        public MyViewHolder(View view) {
            super(view);
            ViewUtils.inject(this,view); //使用ViewUtils完成注解绑定
        }
    }

    /**
     * 更改尾部状态为加载中
     *
     * @param loadMsg
     */
    public void setFooterViewLoading(MyViewHolder holder, String loadMsg) {
        // Shows the spinner and the text together. An empty loadMsg falls back to the
        // _loadmoreText resource, which is how the STATE_LOAD_MORE bind uses it by passing an
        // empty string.
        holder.mFooterView.setVisibility(View.VISIBLE);
        holder.progress.setVisibility(View.VISIBLE);
        holder.text.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(loadMsg))
            holder.text.setText(_loadmoreText);
        else
            holder.text.setText(loadMsg);
    }
    public void setFooterViewText(ListBaseAdapter<T>.MyViewHolder<BaseModel> holder, String text) {
        // Same as the loading footer, but the spinner is hidden and the given text is shown as it
        // is.
        holder.mFooterView.setVisibility(View.VISIBLE);
        holder.progress.setVisibility(View.GONE);
        holder.text.setVisibility(View.VISIBLE);
        holder.text.setText(text);
    }

    protected void setText(TextView view, String str, boolean isMuchText) {
        // With isMuchText true, a null or empty str hides the view; with false, the old text
        // stays. Example: setText(v, "", true) hides v, and a later setText(v, "A", true) sets the
        // text but leaves v hidden, because no branch makes it visible again.
        if (str != null && !TextUtils.isEmpty(str)){
            view.setText(str);
        }else if(isMuchText)
            view.setVisibility(View.GONE);
    }

    protected void setText(TextView view, String str) {
        // Non-hiding form: empty input keeps the view's current text.
        setText(view,str,false);
    }

}
