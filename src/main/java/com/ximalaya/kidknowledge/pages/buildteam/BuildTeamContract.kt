/*
 * Pairs a presenter that loads a team list and creates a team with a view that shows results,
 * errors, success and a loading dialog.
 */
package com.ximalaya.kidknowledge.pages.buildteam

import com.ximalaya.kidknowledge.bean.team.TeamList

interface BuildTeamContract {
    interface Presenter {

        fun requestTeamList()
        fun createTeam(params : String)
    }

    interface ContractView  {
        fun showTeamList(teamList: TeamList)
        fun showErrorMessage(errorMsg: String)
        fun onCreateTeamSuccess()
        fun hideLoadingDialog()
        fun showLoadingDialog()
    }
}
