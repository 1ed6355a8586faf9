/*
 * Typed access to the team-creation form views by id for activities and fragments; each read runs
 * a new lookup, nothing is cached. The Fragment forms search the fragment's view and give null
 * before it is created or after it is destroyed.
 */
package kotlinx.android.synthetic.main.activity_create_team_activity

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.next_create get() = SyntheticViews.find<Button>(this, R.id.next_create)
val Activity.tv_team_password get() = SyntheticViews.find<EditText>(this, R.id.tv_team_password)
/**
 * tv_team_password and tv_team_passwords are separate ids; the type argument, EditText, must match
 * the class of the view under each id.
 */
val Activity.tv_team_passwords get() = SyntheticViews.find<EditText>(this, R.id.tv_team_passwords)
val Activity.tv_team_name get() = SyntheticViews.find<EditText>(this, R.id.tv_team_name)
val Activity.tv_team_trades get() = SyntheticViews.find<TextView>(this, R.id.tv_team_trades)
val Activity.pwd_layout get() = SyntheticViews.find<LinearLayout>(this, R.id.pwd_layout)
val Fragment.next_create get() = SyntheticViews.find<Button>(view, R.id.next_create)
val Fragment.tv_team_password get() = SyntheticViews.find<EditText>(view, R.id.tv_team_password)
val Fragment.tv_team_passwords get() = SyntheticViews.find<EditText>(view, R.id.tv_team_passwords)
val Fragment.tv_team_name get() = SyntheticViews.find<EditText>(view, R.id.tv_team_name)
val Fragment.tv_team_trades get() = SyntheticViews.find<TextView>(view, R.id.tv_team_trades)
val Fragment.pwd_layout get() = SyntheticViews.find<LinearLayout>(view, R.id.pwd_layout)
