package com.lidroid.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.talteza.android.videoconference.base.entity.MessageParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import talteza.android.library.function.runtimelog.RuntimeLogInfo;
import talteza.android.library.function.runtimelog.RuntimeLogger;

/** The xUtils DbUtils stand-in on a real SQLite database, with the project's entities. */
@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

	private static MessageParam msg(String code, String toGroupId, String content) {
		MessageParam m = new MessageParam();
		m.msgCode = code;
		m.toGroupId = toGroupId;
		m.msgContent = content;
		m.msgTime = 1500000000000L;
		return m;
	}

	@Test
	public void saveFindDelete() throws Exception {
		DbUtils dao = DbUtils.create(RuntimeEnvironment.getApplication(), "test_db");
		assertNull(dao.findAll(Selector.from(MessageParam.class))); // no table yet

		dao.save(msg("msg_general", "g1", "it's ' OR 1=1 --"));
		dao.save(msg("msg_general", "g2", "second"));
		Selector byGroup = Selector.from(MessageParam.class).where("toGroupId", "=", "g1");
		assertEquals("SELECT * FROM com_talteza_android_videoconference_base_entity_MessageParam WHERE toGroupId = ?",
				byGroup.toString());
		List<MessageParam> found = dao.findAll(byGroup);
		assertEquals(1, found.size());
		assertEquals("it's ' OR 1=1 --", found.get(0).msgContent);
		assertEquals(Long.valueOf(1500000000000L), found.get(0).msgTime);
		assertTrue(found.get(0).id > 0);
		assertNull(found.get(0).msgParams);

		// as RenderActivity clears a meeting's messages
		dao.delete(MessageParam.class, WhereBuilder.b("msgCode", "=", "msg_general").and("toGroupId", "=", "g1"));
		assertEquals(0, dao.findAll(byGroup).size());
		// ChatLatelyFragment names the table in raw SQL
		List<MessageParam> rest = dao.findAll(Selector.from(MessageParam.class).expr("1=1 UNION "
				+ "SELECT * FROM com_talteza_android_videoconference_base_entity_MessageParam WHERE 1 = 1"));
		assertEquals("second", rest.get(0).msgContent);

		// RuntimeLogger.query builds its Selector from a "where" text
		RuntimeLogInfo log = new RuntimeLogInfo();
		log.data = "hello";
		dao.save(log);
		RuntimeLogger.getInstance().init(dao);
		List<RuntimeLogInfo> logs = RuntimeLogger.getInstance().query(RuntimeLogger.QUERY_PROTOCOL_PREFIX + "isDel=0");
		assertEquals(1, logs.size());
		assertEquals("hello", logs.get(0).data);
		dao.deleteAll(RuntimeLogInfo.class);
		assertEquals(0, dao.findAll(Selector.from(RuntimeLogInfo.class)).size());
	}
}
