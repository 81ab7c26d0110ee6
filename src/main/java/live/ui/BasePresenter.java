/*
 * Holds the page context and the member controller shared by live-page presenters, and opens a
 * member card only when the context is an Activity.
 */
package live.ui;

import android.app.Activity;
import android.content.Context;

import com.veldania.souyue.live.model.MemberInfo;

/**
 * 用来管理直播页面UI逻辑的父类
 */
public class BasePresenter
{
    protected Context context;
    protected LiveMemberController presenter;

    public BasePresenter(Context context)
    {
        this.context = context;
    }

    public final void setLivePresenter(LiveMemberController presenter)
    {
        this.presenter = presenter;
    }

    /**
     * Requires setLivePresenter to have been called first; with a non-Activity context nothing
     * happens.
     */
    public final void openMemberCard(MemberInfo member)
    {
        if(context instanceof Activity)
        {
            // The card asks for its follow state itself once it is shown.
            presenter.showMemberCard((Activity) context, member);
        }
    }
}
