/*
 * Screen for creating a project. create stores the account in the arguments, and onCreate reads it
 * back. On a button tap, checkForm validates the name, and only then does addProject post it to
 * the server. After a successful reply, other screens learn about it only through the EventBus
 * event this screen posts before closing.
 */
package cn.dornelia.ec.project;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.net.RestClient;
import cn.dornelia.core.net.callback.ISuccess;
import cn.dornelia.core.util.log.CoreLogger;
import cn.dornelia.ec.R;
import cn.dornelia.ec.event.BuyProjectSuccessEvent;

import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;

import qiu.niorgai.StatusBarCompat;

/**
 * 添加项目：输入项目名称提交到服务器，成功后通知主页重新读取项目列表并返回。
 */
public class AddProjectDelegate extends CoreDelegate {

    private static final String ACCOUNT_DATA = "ACCOUNT_DATA";
    private String mAccount = null;
    private EditText mEtProjectName = null;

    /**
     * Use this factory instead of the constructor: onCreate reads ACCOUNT_DATA from the arguments
     * that this method attaches.
     */
    public static AddProjectDelegate create(String account) {
        final Bundle args = new Bundle();
        args.putString(ACCOUNT_DATA, account);
        final AddProjectDelegate delegate = new AddProjectDelegate();
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the screen's status bar colour, given as an opaque ARGB literal, when the screen
        // is created.
        StatusBarCompat.setStatusBarColor(getActivity(), 0xFF38A4E8);
        mAccount = getArguments().getString(ACCOUNT_DATA);
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_add_project;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        ((TextView) rootView.findViewById(R.id.title)).setText("添加项目");
        // Kept in a field because checkForm reads it and sets its error state on every tap.
        mEtProjectName = rootView.findViewById(R.id.et_project_name);
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        rootView.findViewById(R.id.btn_add_project).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForm();
            }
        });
    }

    /**
     * 输入校验：名称去掉首尾空白后不能为空
     */
    private void checkForm() {
        // Trimming first means input such as "   " counts as empty and shows the error instead of
        // being sent.
        final String projectName = mEtProjectName.getText().toString().trim();
        if (projectName.isEmpty()) {
            mEtProjectName.setError("项目名称不能为空");
        } else {
            // Clears the error left by an earlier empty attempt before the request is made.
            mEtProjectName.setError(null);
            addProject(projectName);
        }
    }

    /**
     * code 200: toast, tell MainProjectDelegate (BuyProjectSuccessEvent) and go back; any other
     * code only shows the server's msg.
     */
    private void addProject(String projectName) {
        // Sends the account as UserID together with the trimmed name; the loader shows progress
        // using this screen's context.
        RestClient.builder()
                .url("mobile/AddProject.ashx")
                .params("UserID", mAccount)
                .params("ProjectName", projectName)
                .loader(getContext())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.json("AddProject", response);
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // The toast above has already shown msg for every code, so only a 200
                        // reply closes the screen. Any other code leaves the screen open so the
                        // user can retry.
                        if (jsonObject.getIntValue("code") == 200) {
                            // Hides the keyboard before popping so it does not stay on top of the
                            // previous screen.
                            hideSoftInput();
                            // Posted before pop so the subscriber can reload its list while this
                            // screen closes.
                            EventBus.getDefault().post(new BuyProjectSuccessEvent());
                            pop();
                        }
                    }
                })
                .build()
                .post();
    }
}
