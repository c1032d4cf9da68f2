package ms.core.tool;

import java.util.List;

public class RandomTool {

	/**
	 * 72 characters: the digits are listed twice.
	 */
	private static char[] numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz" + "0123456789"
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();

	/**
	 * Both bounds can be returned, each value as often: with min 0 and max 2, 0, 1 or 2.
	 */
	public static int getRandomIn(int min, int max) {
		return (int) Math.floor(min + (max - min + 1) * Math.random());
	}

	/**
	 * Math.random is in [0, 1), so a rate of 0 or less is never hit and a rate of 1 or more always
	 * is.
	 */
	public static boolean touchByRate(float rate) {
		float rateNum = (float) Math.random();
		return rateNum < rate;
	}

	public static boolean touchByRate(double rate) {
		double rateNum = Math.random();
		return rateNum < rate;
	}

	/**
	 *
	 * Get random object in List. it's not complete sample, such as which one is
	 * the most. it's just a common function
	 *
	 */

	public static <T> T getRandomObjOfList(List<T> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		// size-1 because getRandomIn includes its upper bound.
		int index = RandomTool.getRandomIn(0, list.size() - 1);
		return list.get(index);

	}

	public static Object getRandomObjOfArr(Object[] arr) {
		if (arr == null || arr.length == 0) {
			return null;
		}

		int index = RandomTool.getRandomIn(0, arr.length - 1);

		return arr[index];
	}

	/**
	 * Length 0 gives an empty string. A negative length makes the char array allocation throw.
	 */
	public static String randomString(int length) {
		char[] randBuffer = new char[length];
		int l = numbersAndLetters.length;
		for (int i = 0; i < randBuffer.length; i++) {
			int index = RandomTool.getRandomIn(0, l - 1);
			randBuffer[i] = numbersAndLetters[index];
		}
		return new String(randBuffer);

	}

	public static void main(String[] args) {
		for (int i = 0; i < 10; i++) {
			System.out.println(RandomTool.getRandomIn(0, 2));
		}

	}

}
