/*
 * Binds the generic StatDataSuite to SyncPlayDataCell entries and adds no members of its own.
 */
package com.ximalaya.kidknowledge.service.record;

import com.ximalaya.kidknowledge.service.record.bean.SyncPlayDataCell;
import com.ximalaya.ting.android.kidknowledge.router.annotations.NoProguard;
import com.brilelia.ting.android.statisticsservice.bean.StatDataSuite;

public class ConvertSyncToServer extends StatDataSuite<SyncPlayDataCell> implements NoProguard {
}
