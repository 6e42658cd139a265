// Stand-in for LeanCloud ChatKit's LCIMCommonListAdapter (cn.leancloud.chatkit.adapter): list adapter over one holder class.
package cn.leancloud.chatkit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.leancloud.chatkit.viewholder.LCIMCommonViewHolder;

public class LCIMCommonListAdapter<T> extends RecyclerView.Adapter<LCIMCommonViewHolder> {
    private final Class<?> vhClass;
    protected List<T> dataList = new ArrayList<>();

    /** vhClass must declare a public static LCIMCommonViewHolder.ViewHolderCreator HOLDER_CREATOR. */
    public LCIMCommonListAdapter(Class<?> vhClass) {
        this.vhClass = vhClass;
    }

    public void setDataList(List<T> datas) {
        dataList.clear();
        if (datas != null) {
            dataList.addAll(datas);
        }
    }

    @Override
    public LCIMCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            LCIMCommonViewHolder.ViewHolderCreator creator =
                    (LCIMCommonViewHolder.ViewHolderCreator) vhClass.getField("HOLDER_CREATOR").get(null);
            return creator.createByViewGroupAndType(parent, viewType);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(vhClass.getName() + " has no public static HOLDER_CREATOR", e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(LCIMCommonViewHolder holder, int position) {
        if (position >= 0 && position < dataList.size()) {
            holder.bindData(dataList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
