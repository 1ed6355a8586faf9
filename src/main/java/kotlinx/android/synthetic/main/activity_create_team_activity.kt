package kotlinx.android.synthetic.main.activity_create_team_activity

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R

val Activity.next_create: Button get() = findViewById<Button>(R.id.next_create)!!
val Activity.tv_team_password: EditText get() = findViewById<EditText>(R.id.tv_team_password)!!
val Activity.tv_team_passwords: EditText get() = findViewById<EditText>(R.id.tv_team_passwords)!!
val Activity.tv_team_name: EditText get() = findViewById<EditText>(R.id.tv_team_name)!!
val Activity.tv_team_trades: TextView get() = findViewById<TextView>(R.id.tv_team_trades)!!
val Activity.pwd_layout: LinearLayout get() = findViewById<LinearLayout>(R.id.pwd_layout)!!
val Fragment.next_create: Button get() = view!!.findViewById<Button>(R.id.next_create)!!
val Fragment.tv_team_password: EditText get() = view!!.findViewById<EditText>(R.id.tv_team_password)!!
val Fragment.tv_team_passwords: EditText get() = view!!.findViewById<EditText>(R.id.tv_team_passwords)!!
val Fragment.tv_team_name: EditText get() = view!!.findViewById<EditText>(R.id.tv_team_name)!!
val Fragment.tv_team_trades: TextView get() = view!!.findViewById<TextView>(R.id.tv_team_trades)!!
val Fragment.pwd_layout: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.pwd_layout)!!
