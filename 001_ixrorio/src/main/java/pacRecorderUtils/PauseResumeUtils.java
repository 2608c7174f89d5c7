package pacRecorderUtils;

import java.util.ArrayList;

/**
 * Pause/resume windows of a recording; times are epoch milliseconds, pauses.get(i) pairs with
 * resumes.get(i), and a pause without its resume lasts to the end.
 */
public class PauseResumeUtils
{
	/** True when pageTime falls in a pause window, so the page is left out. */
	public static boolean checkPauseResumeStatus(long pageTime, ArrayList<Long> pauses, ArrayList<Long> resumes)
	{
		for (int i = 0; i < pauses.size(); i++)
			if (pageTime >= pauses.get(i) && (i >= resumes.size() || pageTime < resumes.get(i)))
				return true;
		return false;
	}

	public static ArrayList<Long> getCopy(ArrayList<Long> list)
	{
		return new ArrayList<Long>(list);
	}
}
