package talteza.android.library.function.chat;

/**
 * 聊天数据访问层
 */
public class ChatDao {
	
}
