/*
 * Checks that checkPauseResumeStatus tells whether a time falls inside a pause window: a pause at
 * 100 resumed at 200, then a pause at 300 with no resume.
 */
package pacRecorderUtils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PauseResumeUtilsTest
{
	@Test
	void pagesInsidePauseWindowsAreSkipped()
	{
		ArrayList<Long> pauses = new ArrayList<Long>(List.of(100L, 300L));
		ArrayList<Long> resumes = new ArrayList<Long>(List.of(200L));
		// 50 comes before the first pause.
		assertFalse(PauseResumeUtils.checkPauseResumeStatus(50, pauses, resumes));
		assertTrue(PauseResumeUtils.checkPauseResumeStatus(100, pauses, resumes));
		// The resume time itself counts as not paused.
		assertFalse(PauseResumeUtils.checkPauseResumeStatus(200, pauses, resumes));
		// the last pause has no resume: paused to the end
		assertTrue(PauseResumeUtils.checkPauseResumeStatus(5000, pauses, resumes));
	}
}
