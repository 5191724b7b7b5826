package fendevia.comment;

/**
 * One reader comment as a comment row shows it.
 */
public class CommentItem
{
	public User    user = new User();
	public String  content;
	/** The content as shown (tags turned into text), when it differs. */
	public String  displayContent;
	public String  time;
	public boolean liked;
	public int     likeCount;

	public static class User
	{
		public String  avatarUrl;
		public boolean isVip;
		public String  nickName;
		public String  userName;

		/** The nickname, or the user name when there is none. */
		public String getNickName()
		{
			return nickName == null || nickName.isEmpty() ? userName : nickName;
		}
	}
}
