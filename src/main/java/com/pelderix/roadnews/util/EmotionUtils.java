/*
 * Maps bracketed text codes to drawable resource ids, grouped in eight insertion-ordered tables
 * built once by static initializers. The list data holds the tables in a fixed order with the
 * basic faces first, and both lookups walk it and return the first id they find. getImgByName
 * searches every table and returns -1 when nothing matches, while getImgByNameEmo skips the
 * basic-faces table and returns -2. All of this state is public and static, so every caller shares
 * and can change the same maps.
 */
package com.pelderix.roadnews.util;

import com.pelderix.roadnews.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmotionUtils implements Serializable {

	/**
	 * This map is created at its declaration, while the others are created in their own static
	 * blocks. LinkedHashMap keeps put order, so iteration yields codes in the order listed.
	 */
	public static Map<String,Integer> zanMap = new LinkedHashMap<String,Integer>();
	public static Map<String,Integer> mengMap;
	public static Map<String,Integer> hanMap;
	public static Map<String,Integer> caoMap;
	public static Map<String,Integer> douMap;
	public static Map<String,Integer> diaoMap;
	public static Map<String,Integer> sbMap;
	public static Map<String,Integer> emojiMap;
	
	/**
	 * This is the lookup order for both search methods: index 0 is emojiMap, followed by zan,
	 * meng, han, cao, dou, diao and sb.
	 */
	public static List<Map<String,Integer>> data;
	
	static{
		// Each themed table holds eleven codes, tied to drawables numbered 1 to 11.
		zanMap.put("[32个赞]", R.drawable.d_zan1);
		zanMap.put("[超级赞]", R.drawable.d_zan2);
		zanMap.put("[66666]", R.drawable.d_zan3);
		zanMap.put("[NICE]", R.drawable.d_zan4);
		zanMap.put("[太NB了]", R.drawable.d_zan5);
		zanMap.put("[不赞不行]", R.drawable.d_zan6);
		zanMap.put("[+N个赞]", R.drawable.d_zan7);
		zanMap.put("[棒棒哒]", R.drawable.d_zan8);
		zanMap.put("[支持一下]", R.drawable.d_zan9);
		zanMap.put("[UPUP!!]", R.drawable.d_zan10);
		zanMap.put("[不能更赞]", R.drawable.d_zan11);
	}
	
	
	static{
		// Static blocks run in source order, so each map is built before the final block adds it
		// to data.
		mengMap = new LinkedHashMap<String,Integer>();
		mengMap.put("[萌萌哒]", R.drawable.d_meng1);
		mengMap.put("[卡哇伊]", R.drawable.d_meng2);
		mengMap.put("[物林萌主]", R.drawable.d_meng3);
		mengMap.put("[好稀饭]", R.drawable.d_meng4);
		mengMap.put("[萌到爆]", R.drawable.d_meng5);
		mengMap.put("[暖嘟嘟]", R.drawable.d_meng6);
		mengMap.put("[萌死惹]", R.drawable.d_meng7);
		mengMap.put("[好可爱昂]", R.drawable.d_meng8);
		mengMap.put("[心都化了]", R.drawable.d_meng9);
		mengMap.put("[么么哒]", R.drawable.d_meng10);
		mengMap.put("[卖萌无罪]", R.drawable.d_meng11);
	}
	
	static{
		hanMap = new LinkedHashMap<String,Integer>();
		hanMap.put("[崩溃!]", R.drawable.d_han1);
		hanMap.put("[汗死~]", R.drawable.d_han2);
		hanMap.put("[我就呵呵了!]", R.drawable.d_han3);
		hanMap.put("[狂汗]", R.drawable.d_han4);
		hanMap.put("[大汗淋漓]", R.drawable.d_han5);
		hanMap.put("[无话可说]", R.drawable.d_han6);
		hanMap.put("[默默Di看着]", R.drawable.d_han7);
		hanMap.put("[打酱油]", R.drawable.d_han8);
		hanMap.put("[飘过~~]", R.drawable.d_han9);
		hanMap.put("[我服了]", R.drawable.d_han10);
		hanMap.put("[Just留名]", R.drawable.d_han11);
	}
	
	static{
		caoMap = new LinkedHashMap<String,Integer>();
		caoMap.put("[侧漏啊]", R.drawable.d_cao1);
		caoMap.put("[你打我啊？]", R.drawable.d_cao2);
		caoMap.put("[绝对脑残]", R.drawable.d_cao3);
		caoMap.put("[然并卵]", R.drawable.d_cao4);
		caoMap.put("[卧槽？]", R.drawable.d_cao5);
		caoMap.put("[真恶心]", R.drawable.d_cao6);
		caoMap.put("[凸凸凸]", R.drawable.d_cao7);
		caoMap.put("[哭晕在厕所]", R.drawable.d_cao8);
		caoMap.put("[KAO]", R.drawable.d_cao9);
		caoMap.put("[泥煤]", R.drawable.d_cao10);
		caoMap.put("[TMD]", R.drawable.d_cao11);
	}
	
	
	static{
		douMap = new LinkedHashMap<String,Integer>();
		douMap.put("[段子手]", R.drawable.d_dou1);
		douMap.put("[真搞siào]", R.drawable.d_dou2);
		douMap.put("[哈哈哈]", R.drawable.d_dou3);
		douMap.put("[逗比一枚]", R.drawable.d_dou4);
		douMap.put("[搞笑专用]", R.drawable.d_dou5);
		douMap.put("[笑屎了]", R.drawable.d_dou6);
		douMap.put("[:-D晕了]", R.drawable.d_dou7);
		douMap.put("[23333]", R.drawable.d_dou8);
		douMap.put("[这个好玩]", R.drawable.d_dou9);
		douMap.put("[有意思]", R.drawable.d_dou10);
		douMap.put("[笑点满满]", R.drawable.d_dou11);
	}
	
	
	static{
		diaoMap = new LinkedHashMap<String,Integer>();
		diaoMap.put("[吊炸天]", R.drawable.d_diao1);
		diaoMap.put("[逆天了]", R.drawable.d_diao2);
		diaoMap.put("[天赋异禀]", R.drawable.d_diao3);
		diaoMap.put("[超神了]", R.drawable.d_diao4);
		diaoMap.put("[酷酷哒]", R.drawable.d_diao5);
		diaoMap.put("[屌爆了]", R.drawable.d_diao6);
		diaoMap.put("[真牛B]", R.drawable.d_diao7);
		diaoMap.put("[还有谁？]", R.drawable.d_diao8);
		diaoMap.put("[南波万]", R.drawable.d_diao9);
		diaoMap.put("[城会玩]", R.drawable.d_diao10);
		diaoMap.put("[哎哟、不错]", R.drawable.d_diao11);
	}
	
	
	static{
		sbMap = new LinkedHashMap<String,Integer>();
		sbMap.put("[无敌傻]", R.drawable.d_sb1);
		sbMap.put("[要逆天啊]", R.drawable.d_sb2);
		sbMap.put("[脑洞太大]", R.drawable.d_sb3);
		sbMap.put("[2B么了]", R.drawable.d_sb4);
		sbMap.put("[SB!SB!SB!]", R.drawable.d_sb5);
		sbMap.put("[膜拜]", R.drawable.d_sb6);
		sbMap.put("[蛇精病]", R.drawable.d_sb7);
		sbMap.put("[呵呵!]", R.drawable.d_sb8);
		sbMap.put("[我勒个去]", R.drawable.d_sb9);
		sbMap.put("[WTF]", R.drawable.d_sb10);
		sbMap.put("[也是醉了]", R.drawable.d_sb11);
	}

	static {
		// This block must stay after every other map's block because it also fills data. If it ran
		// earlier, data would hold null for each map not yet created.
		emojiMap = new LinkedHashMap<String,Integer>();
		emojiMap.put("[呵呵]", R.drawable.d_hehe);
		emojiMap.put("[嘻嘻]", R.drawable.d_xixi);
		emojiMap.put("[哈哈]", R.drawable.d_haha);
		emojiMap.put("[爱你]", R.drawable.d_aini);
		emojiMap.put("[挖鼻屎]", R.drawable.d_wabishi);
		emojiMap.put("[吃惊]", R.drawable.d_chijing);
		emojiMap.put("[晕]", R.drawable.d_yun);
		emojiMap.put("[泪]", R.drawable.d_lei);
		emojiMap.put("[馋嘴]", R.drawable.d_chanzui);
		emojiMap.put("[抓狂]", R.drawable.d_zhuakuang);
		emojiMap.put("[哼]", R.drawable.d_heng);
		emojiMap.put("[可爱]", R.drawable.d_keai);
		emojiMap.put("[怒]", R.drawable.d_nu);
		emojiMap.put("[汗]", R.drawable.d_han);
		emojiMap.put("[害羞]", R.drawable.d_haixiu);
		emojiMap.put("[睡觉]", R.drawable.d_shuijiao);
		emojiMap.put("[钱]", R.drawable.d_qian);
		emojiMap.put("[偷笑]", R.drawable.d_touxiao);
		emojiMap.put("[笑cry]", R.drawable.d_xiaoku);
		emojiMap.put("[doge]", R.drawable.d_doge);
		emojiMap.put("[喵喵]", R.drawable.d_miao);
		emojiMap.put("[酷]", R.drawable.d_ku);
		emojiMap.put("[衰]", R.drawable.d_shuai);
		emojiMap.put("[闭嘴]", R.drawable.d_bizui);
		emojiMap.put("[鄙视]", R.drawable.d_bishi);
		emojiMap.put("[花心]", R.drawable.d_huaxin);
		emojiMap.put("[鼓掌]", R.drawable.d_guzhang);
		emojiMap.put("[悲伤]", R.drawable.d_beishang);
		emojiMap.put("[思考]", R.drawable.d_sikao);
		emojiMap.put("[生病]", R.drawable.d_shengbing);
		emojiMap.put("[亲亲]", R.drawable.d_qinqin);
		emojiMap.put("[怒骂]", R.drawable.d_numa);
		emojiMap.put("[太开心]", R.drawable.d_taikaixin);
		emojiMap.put("[懒得理你]", R.drawable.d_landelini);
		emojiMap.put("[右哼哼]", R.drawable.d_youhengheng);
		emojiMap.put("[左哼哼]", R.drawable.d_zuohengheng);
		emojiMap.put("[嘘]", R.drawable.d_xu);
		emojiMap.put("[委屈]", R.drawable.d_weiqu);
		emojiMap.put("[吐]", R.drawable.d_tu);
		emojiMap.put("[可怜]", R.drawable.d_kelian);
		emojiMap.put("[打哈气]", R.drawable.d_dahaqi);
		emojiMap.put("[挤眼]", R.drawable.d_jiyan);
		emojiMap.put("[失望]", R.drawable.d_shiwang);
		emojiMap.put("[顶]", R.drawable.d_ding);
		emojiMap.put("[疑问]", R.drawable.d_yiwen);
		emojiMap.put("[困]", R.drawable.d_kun);
		emojiMap.put("[感冒]", R.drawable.d_ganmao);
		emojiMap.put("[拜拜]", R.drawable.d_baibai);
		emojiMap.put("[黑线]", R.drawable.d_heixian);
		emojiMap.put("[阴险]", R.drawable.d_yinxian);
		emojiMap.put("[打脸]", R.drawable.d_dalian);
		emojiMap.put("[傻眼]", R.drawable.d_shayan);
		emojiMap.put("[猪头]", R.drawable.d_zhutou);
		emojiMap.put("[熊猫]", R.drawable.d_xiongmao);
		emojiMap.put("[兔子]", R.drawable.d_tuzi);
		
		//list
		data = new ArrayList<Map<String,Integer>>();
		// The order of these adds sets search priority, so a code present in two tables resolves
		// to the one added first.
		data.add(emojiMap);
		data.add(zanMap);
		data.add(mengMap);
		data.add(hanMap);
		data.add(caoMap);
		data.add(douMap);
		data.add(diaoMap);
		data.add(sbMap);
	}

	
	/**
	 * Codes match exactly, brackets included, so "哈哈" without brackets finds nothing and gives -1.
	 */
	public static int getImgByName(String text) {
		Integer result = null;
		for(int i=0;i<data.size();i++){
			Map<String,Integer> map = data.get(i);
			result = map.get(text);
			if (result!=null) {
				return result;
			}
		}
		// This line is reached only when no table matched, so result is null and -1 is returned.
		return result != null ? result : -1;
	}

	public static int getImgByNameEmo(String text) {
		Integer result = null;
		// Starting at index 1 skips emojiMap, so a basic face such as "[哈哈]" gives -2 here, while
		// themed codes such as "[66666]" still resolve.
		for(int i=1;i<data.size();i++){
			Map<String,Integer> map = data.get(i);
			result = map.get(text);
			if (result!=null) {
				return result;
			}
		}
		// This line is reached only on a miss and returns -2, which differs from getImgByName's
		// -1.
		return result != null ? result : -2;
	}

}
