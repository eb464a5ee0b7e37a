/*
 * Reads and writes the two question tables and picks random questions from them. One shared
 * instance owns a QLibDbOpenHelper for the database named "truth" at version 2; the instance
 * methods open it on each call, replace a whole table inside a transaction, and return query
 * results sorted by _id. The static methods work on a database handed in by the helper's create
 * and upgrade callbacks, turning each line of a raw resource into a question tagged with the given
 * type and inserting only its content and type.
 */
package com.my.true8.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.my.true8.model.QuestionData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 题库数据的访问层
 * */
public class TruthDao {
    private QLibDbOpenHelper dbOpenHelper = null;
    /**
     * Created lazily by getInstance; the helper keeps the context from the first call, and
     * contexts passed later are ignored.
     */
    private static TruthDao truthDao;

    private TruthDao(Context context) {
        if (dbOpenHelper == null) {
            // Version 2 matches QLibDbOpenHelper.onUpgrade, which adds the online table when a
            // database file from an older version is found.
            dbOpenHelper = new QLibDbOpenHelper(context, "truth", null, 2);
        }
    }

    public static TruthDao getInstance(Context context){
        if (truthDao == null) {
            truthDao = new TruthDao(context);
        }
        return truthDao;
    }

    /**
     * 将数据批量插入到QA数据库中
     */
    public void insert(List<QuestionData> datas) throws SQLException {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // 事务的执行
        db.beginTransaction();   //开始事务
        try {
            // 插入前清空数据库
            db.execSQL("DELETE FROM " + QLibDbOpenHelper.TABLENAME);
            for (int i = 0; i < datas.size(); i++) {
                String sql = "INSERT INTO " + QLibDbOpenHelper.TABLENAME + " " + "(id,content,type) VALUES ("
                        + datas.get(i).getId() +  "," + datas.get(i).getContent().trim().replace("？", "") +  "," + datas.get(i).getType() + ")";
                // Values are bound as arguments, so quotes or question marks in the content reach
                // the table unchanged.
                db.execSQL("INSERT INTO " + QLibDbOpenHelper.TABLENAME + " " + "(id, content,type) VALUES (?,?,?)",
                        new Object[]{datas.get(i).getId(), datas.get(i).getContent(), datas.get(i).getType()});
            }
            db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction();        //处理完成
        }
    }

    /**
     * 将数据批量插入到在线问答数据库中
     */
    public void insertOnlineDb(List<QuestionData> datas) throws SQLException {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // 事务的执行
        db.beginTransaction();   //开始事务
        try {
            // 插入前清空数据库
            db.execSQL("DELETE FROM " + QLibDbOpenHelper.TABLE_ONLINE_QA);
            for (int i = 0; i < datas.size(); i++) {
                db.execSQL("INSERT INTO " + QLibDbOpenHelper.TABLE_ONLINE_QA + " " + "(id, content,type) VALUES (?,?,?)",
                        new Object[]{datas.get(i).getId(), datas.get(i).getContent(), datas.get(i).getType()});
            }
            db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            db.endTransaction();        //处理完成
        }
    }

    /**
     * 根据类型查询在线问答题库
     * @param type 题目类型
     * */
    public List<QuestionData> selectOnlineDb(String type){
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // type is bound as a parameter; a null type becomes the string "null" through
        // String.valueOf, matches no row and gives an empty list.
        Cursor mCursor = db.rawQuery("select * from " + QLibDbOpenHelper.TABLE_ONLINE_QA + " where type = ? order by _id", new String[]{String.valueOf(type)});
        List<QuestionData> list = new ArrayList<>();
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String id = mCursor.getString(mCursor.getColumnIndex("id"));
                String content = mCursor.getString(mCursor.getColumnIndex("content"));
                QuestionData data = new QuestionData();
                data.setId(id);
                data.setContent(content);
                // The type comes from the argument rather than the cursor; the where clause makes
                // the two equal.
                data.setType(type);
                list.add(data);
            }
        }
        mCursor.close();
        // The database is closed together with the cursor; the returned list holds only strings,
        // so it stays usable after that.
        db.close();
        return list;
    }

    /**
     * 根据类型随机出一个题
     * */
    public QuestionData getRandomQuestionOnline(String type){
        List<QuestionData> list = selectOnlineDb(type);
        Random random = new Random();
        // If the table has no rows of this type, nextInt(0) throws IllegalArgumentException, so at
        // least one such row must exist.
        int randomOffset = random.nextInt(list.size()); // 产生一个0 ~ size-1的随机数
        return list.get(randomOffset);
    }

    /**
     * 根据类型查询QA数据库
     * @param type 风险问题 type = 1 ； 是非问题 type = 0
     * */
    public List<QuestionData> select(String type){
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor mCursor = db.rawQuery("select * from " + QLibDbOpenHelper.TABLENAME + " where type = ? order by _id", new String[]{String.valueOf(type)});
        List<QuestionData> list = new ArrayList<>();
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String id = mCursor.getString(mCursor.getColumnIndex("id"));
                String content = mCursor.getString(mCursor.getColumnIndex("content"));
                QuestionData data = new QuestionData();
                data.setId(id);
                data.setContent(content);
                data.setType(type);
                list.add(data);
            }
        }
        mCursor.close();
        db.close();
        return list;
    }

    /**
     *  根据类型随机出一个题
     * */
    public QuestionData getRandomQuestion(String type){
        List<QuestionData> list = select(type);
        Random random = new Random();
        // Same precondition as getRandomQuestionOnline: with no rows of this type nextInt(0)
        // throws.
        int randomOffset = random.nextInt(list.size()); // 产生一个0 ~ size-1的随机数
        // Example: with 5 rows and nextInt returning 1, an even millisecond count turns the index
        // into 5 - 1 - 1 = 3, while an odd one keeps 1.
        if(System.currentTimeMillis() % 2 == 0) // 按当前时间的奇偶反转下标，取值为list.size()-1 ~ 0
        {
            randomOffset = list.size() - 1 - randomOffset;
            if(randomOffset < 0) {
                randomOffset = 0;
            }
        }
        return list.get(randomOffset);
    }


    /**
     * 将题库数据批量插入到数据库中
     */
    public static void insert(SQLiteDatabase db, List<QuestionData> datas) {
        // Only content and type are written, so id stays NULL and _id is assigned by autoincrement
        // in list order. No transaction is opened here; these inserts run inside the one
        // SQLiteOpenHelper holds around onCreate and onUpgrade.
        for (int i = 0; i < datas.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("content", datas.get(i).getContent());
            cv.put("type", datas.get(i).getType());
            db.insert(QLibDbOpenHelper.TABLENAME, null, cv);
        }
    }

    /**
     * 将在线问答数据批量插入到数据库中
     */
    public static void insertOnline(SQLiteDatabase db, List<QuestionData> datas) {
        // Mirrors the static insert for the online table: content and type only, one row per list
        // element, in list order.
        for (int i = 0; i < datas.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("content", datas.get(i).getContent());
            cv.put("type", datas.get(i).getType());
            db.insert(QLibDbOpenHelper.TABLE_ONLINE_QA, null, cv);
        }
    }

    /**
     * 读取题库资源中的文本
     */
    public static List<QuestionData> getRawData(Context context, String type, int resId) {
        // Every line, blank ones included, becomes one question with the given type and no id;
        // readLine drops the line terminator.
        List<QuestionData> datas = new ArrayList<>();
        InputStream inputStream = context.getResources().openRawResource(resId);
        BufferedReader in;
        String temp;
        try {
            in = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
            while ((temp = in.readLine()) != null) {
                QuestionData data = new QuestionData();
                data.setType(type);
                data.setContent(temp);
                datas.add(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on success and on failure, so the raw resource stream is released on both
                // paths.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return datas;
    }

    /**
     * 读取在线问答题库资源中的文本
     * */
    public static List<QuestionData> getRawDataOnLine(Context context, String type, int resId) {
        // Same line-per-question reading as getRawData: blank lines count, the type comes from the
        // argument and id is left unset.
        List<QuestionData> datas = new ArrayList<>();
        InputStream inputStream = context.getResources().openRawResource(resId);
        BufferedReader in;
        String temp;
        try {
            in = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
            while ((temp = in.readLine()) != null) {
                QuestionData data = new QuestionData();
                data.setType(type);
                data.setContent(temp);
                datas.add(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return datas;
    }

}
