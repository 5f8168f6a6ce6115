/*
 * Sends translation evaluations to the server as JSON POSTs through the shared AIHelpRequest
 * singleton and reports results to the EvaluateActivity view. One call fetches the text for a
 * string code. The other two submit a star rating and feedback, either for one string or for the
 * whole translation, with the same language, version, device and user fields. An exception thrown
 * while building or issuing a request is printed and swallowed, so the view then gets no callback.
 */
package net.zallanor.logic.presenter;

import android.content.Context;

import net.zallanor.base.mvp.AbsPresenter;
import net.zallanor.base.mvp.IRepository;
import net.zallanor.base.net.AIHelpRequest;
import net.zallanor.base.net.callback.ReqCallback;
import net.zallanor.common.API;
import net.zallanor.common.Const;
import net.zallanor.common.UserProfile;
import net.zallanor.data.model.EvaluateEntity;
import net.zallanor.ui.activity.EvaluateActivity;
import net.zallanor.utils.DeviceUuidFactory;

import org.json.JSONObject;

public class EvaluatePresenter extends AbsPresenter<EvaluateActivity, IRepository> {

    public EvaluatePresenter(Context context) {
        super(context);
    }

    public void getStringByCode(String code) {
        try {
            JSONObject params = new JSONObject();
            params.put("code", code);
            AIHelpRequest.getInstance().requestPostByJson(API.FIND_STRING_BY_CODE_URL, params, new ReqCallback<EvaluateEntity>() {
                @Override
                public void onReqSuccess(EvaluateEntity result) {
                    // A null result still reaches the view as an empty string, so a successful
                    // request always produces a callback.
                    String desc = "";
                    if (result != null) {
                        desc = result.getStringContent();
                    }
                    mView.onStringRetrieved(desc);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 评价当前翻译
     */
    public void submitEvaluation(String code, String evaluateContent, int star, String feedbackContent) {
        try {
            JSONObject params = new JSONObject();
            // The version is looked up under the current target-language value, so
            // Const.TARGET_LAN must be set before an evaluation is sent.
            params.put("publishVersion", getFileVersion());
            params.put("targetLanguage", Const.TARGET_LAN);
            params.put("stringId", code);
            params.put("stringContent", evaluateContent);
            params.put("star", star);
            params.put("feedbackContent", feedbackContent);
            params.put("deviceId", DeviceUuidFactory.id(mContext));
            params.put("userId", UserProfile.USER_ID);
            params.put("userTags", UserProfile.USER_TAG);
            AIHelpRequest.getInstance().requestPostByJson(API.EVALUATE_STRING_URL, params, new ReqCallback<String>() {
                @Override
                public void onReqSuccess(String result) {
                    mView.onEvaluationSubmitted();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 评价所有翻译
     */
    public void submitEvaluationForAll(int star, String feedbackContent) {
        try {
            JSONObject params = new JSONObject();
            params.put("publishVersion", getFileVersion());
            params.put("targetLanguage", Const.TARGET_LAN);
            params.put("star", star);
            params.put("feedbackContent", feedbackContent);
            params.put("deviceId", DeviceUuidFactory.id(mContext));
            params.put("userId", UserProfile.USER_ID);
            params.put("userTags", UserProfile.USER_TAG);
            // No callback is passed, so nothing tells the view whether this rating was accepted or
            // failed.
            AIHelpRequest.getInstance().requestPostByJson(API.EVALUATE_ALL_STRINGS_URL, params, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前包的版本号
     */
    private String getFileVersion() {
        // The preferences key is the language value itself, so each target language keeps its own
        // version entry.
        return mSp.getString(Const.TARGET_LAN);
    }

}
