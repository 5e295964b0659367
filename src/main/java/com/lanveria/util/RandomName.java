/*
 * Builds a name from one random surname and one random given name, choosing the given-name list by
 * sex.
 */
package com.lanveria.util;

import java.util.Random;

/**
 * 随机玩家名：姓 + 名。
 */
public class RandomName {
	private static final String[] SURNAMES = { "王", "李", "张", "刘", "陈", "杨", "赵", "黄",
			"周", "吴", "徐", "孙", "胡", "朱", "高", "林", "何", "郭", "马", "罗" };
	private static final String[] MALE_NAMES = { "伟", "强", "磊", "军", "洋", "勇", "杰", "涛",
			"明", "超", "浩然", "子轩", "志强", "建华", "俊杰" };
	private static final String[] FEMALE_NAMES = { "芳", "娜", "敏", "静", "丽", "艳", "娟", "霞",
			"婷", "雪", "欣怡", "梓涵", "诗琪", "雨萱", "佳怡" };
	private static final Random RANDOM = new Random();

	/**
	 * sex 同 UploadFile 的约定：0 男，1 女，其他随机取男或女的名字。
	 */
	public static String randomName(int sex) {
		String[] names;
		if (sex == 0) {
			names = MALE_NAMES;
		} else if (sex == 1) {
			names = FEMALE_NAMES;
		} else {
			names = RANDOM.nextBoolean() ? MALE_NAMES : FEMALE_NAMES;
		}
		// There are 20 surnames and 15 given names per list, so sex 0 or 1 has 300 possible
		// results and other values have 600. Results are two or three characters long.
		return SURNAMES[RANDOM.nextInt(SURNAMES.length)] + names[RANDOM.nextInt(names.length)];
	}
}
