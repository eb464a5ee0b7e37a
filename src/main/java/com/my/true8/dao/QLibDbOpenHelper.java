/*
 * Creates and upgrades the SQLite database that holds two question banks, seeding both from raw
 * text resources through TruthDao's static reader and insert helpers. onCreate builds the trueQa
 * and trueQaOnline tables with the same four columns and fills each table from two resource files,
 * tagging one file "1" and the other "0". onUpgrade adds only the online table and its rows when
 * the stored version is below 2, and the version number itself is chosen by TruthDao.
 */
package com.my.true8.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.my.true8.R;
import com.my.true8.model.QuestionData;

import java.util.List;

public class QLibDbOpenHelper extends SQLiteOpenHelper {
    public static final String TABLENAME = "trueQa";
    public static final String TABLE_ONLINE_QA = "trueQaOnline";

    /**
     * Kept so onCreate and onUpgrade can open raw resources; SQLiteOpenHelper runs them later,
     * when the database is first opened, not in this constructor.
     */
    private Context context;

    public QLibDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
        this.context = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table "+TABLENAME+"(_id INTEGER primary key autoincrement,id TEXT,content TEXT,type TEXT not null);");
        db.execSQL("create table "+TABLE_ONLINE_QA+"(_id INTEGER primary key autoincrement,id TEXT,content TEXT,type TEXT not null);");
        // 从存储在raw文件中的风险问题和事实问题插入数据库中
        List<QuestionData> datas = TruthDao.getRawData(context, "1", R.raw.raw_risk);
        List<QuestionData> trueDatas = TruthDao.getRawData(context, "0", R.raw.raw_true);
        // The true questions are appended after the risk ones, so risk rows get the lower _id
        // values and the order by _id in the select queries keeps that order.
        for(QuestionData data: trueDatas){
            datas.add(data);
        }
        TruthDao.insert(db, datas);
        // 插入raw文件中的在线问答题库
        List<QuestionData> jiecaoDatas = TruthDao.getRawData(context, "1", R.raw.raw_jiecao);
        List<QuestionData> qingxinDatas = TruthDao.getRawData(context, "0", R.raw.raw_qingxin);
        for(QuestionData data: qingxinDatas){
            jiecaoDatas.add(data);
        }
        TruthDao.insertOnline(db, jiecaoDatas);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 从版本1升级时需要创建在线问答表格
        if (oldVersion < 2) {
            // Only this table is created here because trueQa already exists in a database made at
            // an older version; a fresh install gets both tables from onCreate instead.
            db.execSQL("create table "+ TABLE_ONLINE_QA+"(_id INTEGER primary key autoincrement,id TEXT,content TEXT,type TEXT not null);");
            // 插入raw文件中的在线问答题库
            List<QuestionData> jiecaoDatas = TruthDao.getRawData(context, "1", R.raw.raw_jiecao);
            List<QuestionData> qingxinDatas = TruthDao.getRawData(context, "0", R.raw.raw_qingxin);
            for(QuestionData data: qingxinDatas){
                jiecaoDatas.add(data);
            }
            TruthDao.insertOnline(db, jiecaoDatas);
        }
    }
}
