// Stand-in for LeanCloud ChatKit's LCIMCommonViewHolder (cn.leancloud.chatkit.viewholder): RecyclerView holder base.
package cn.leancloud.chatkit.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class LCIMCommonViewHolder<T> extends RecyclerView.ViewHolder {

    /** A holder class used with LCIMCommonListAdapter has a public static HOLDER_CREATOR of this type. */
    public interface ViewHolderCreator<VH extends LCIMCommonViewHolder> {
        VH createByViewGroupAndType(ViewGroup parent, int viewType);
    }

    public LCIMCommonViewHolder(Context context, ViewGroup root, int layoutRes) {
        super(LayoutInflater.from(context).inflate(layoutRes, root, false));
    }

    public abstract void bindData(T t);
}
