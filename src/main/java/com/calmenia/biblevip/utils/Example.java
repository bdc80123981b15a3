/*
 * Supplies sample data for scripture copy formatting. getDefaultStyle returns the preset
 * ScriptureCopyTemplate list, and initCopyData builds three verse models. main renders those
 * models through ScriptureCopyUtil.render with a series of templates and prints each result after
 * a numbered banner. Templates are built with chained setPrefix, setBody and setSuffix calls,
 * whose strings hold #…# tokens that render fills in.
 */
package com.calmenia.biblevip.utils;

import java.util.ArrayList;
import java.util.List;

public class Example {

	public static List<ScriptureCopyTemplate> getDefaultStyle() {
		// Eleven presets in insertion order, with ScriptureCopyTemplate.defaultTemplate() at index
		// 0. The others set only the parts they need; any part left unset keeps its constructor
		// value.
		List<ScriptureCopyTemplate> list = new ArrayList<>();
		list.add(ScriptureCopyTemplate.defaultTemplate());
		list.add(new ScriptureCopyTemplate().setPrefix("")
				.setBody("#s#").setSuffix(" (#b# #c#:#vl#)"));
		list.add(new ScriptureCopyTemplate().setBody("#fn##s#")
				.setSuffix(" (#b# #c#:#vl# #tm#)"));
		list.add(new ScriptureCopyTemplate().setBody("#fn##s#")
				.setSuffix(" (#b# #c#:#vl#)"));
		list.add(new ScriptureCopyTemplate()
				.setPrefix("#b# #c#").setBody("#n##v#.#s#"));
		list.add(new ScriptureCopyTemplate().setPrefix("#b# #c##n#")
				.setBody("#v#.#s#"));
		list.add(new ScriptureCopyTemplate().setPrefix("#b# #c#:#vl#")
				.setBody("#n##s#"));
		list.add(new ScriptureCopyTemplate().setBody("#fn##fn##b# #c#:#v##n##s#"));
		list.add(new ScriptureCopyTemplate().setBody("#fn#【#bm# #c#:#v#】#s#"));
		list.add(new ScriptureCopyTemplate().setBody("#fn#【#b# #c#:#v#】#s#"));
		list.add(new ScriptureCopyTemplate().setBody("#s#")
				.setSuffix("#n#【圣经·#b##c#章#vl#节】"));
		return list;
	}
	
	public static List<ScriptureCopyModel> initCopyData(){
		// The three models share translation names, book names, chapter 1 and the verse-link text
		// '1-3'. They differ only in verse number (1, 2 or 3) and content, which gives render a
		// consecutive run to format.
		List<ScriptureCopyModel> models = new ArrayList<>();
		ScriptureCopyModel stringObjectMap = new ScriptureCopyModel();
		stringObjectMap.setTranslation("圣经和合本");
		stringObjectMap.setTranslationMin("和合本");
		stringObjectMap.setBook("创世记");
		stringObjectMap.setBookMin("创");
		stringObjectMap.setVerseLinks("1-3");
		stringObjectMap.setChapter(1);
		stringObjectMap.setVerse(1);
		stringObjectMap.setContent("起初　神创造天地。");
		models.add(stringObjectMap);
		// A new instance is created before each add. Reusing the previous object would put the
		// same model in the list several times, all holding the last values set.
		stringObjectMap = new ScriptureCopyModel();
		stringObjectMap.setTranslation("圣经和合本");
		stringObjectMap.setTranslationMin("和合本");
		stringObjectMap.setBook("创世记");
		stringObjectMap.setBookMin("创");
		stringObjectMap.setVerseLinks("1-3");
		stringObjectMap.setChapter(1);
		stringObjectMap.setVerse(2);
		stringObjectMap.setContent("地是空虚混沌，渊面黑暗；神的灵运行在水面上。");
		models.add(stringObjectMap);
		stringObjectMap = new ScriptureCopyModel();
		stringObjectMap.setTranslation("圣经和合本");
		stringObjectMap.setTranslationMin("和合本");
		stringObjectMap.setBook("创世记");
		stringObjectMap.setBookMin("创");
		stringObjectMap.setVerseLinks("1-3");
		stringObjectMap.setChapter(1);
		stringObjectMap.setVerse(3);
		stringObjectMap.setContent("神说：“要有光”，就有了光。");
		models.add(stringObjectMap);
		return models;
	}

	public static void main(String[] args) {
		// Case 1 passes null as the template, so its output depends on how render treats a missing
		// template.
		System.out.println("===============1===============\n");
		String render = ScriptureCopyUtil.render(initCopyData(), null);
		System.out.println(render);
		// Cases 2 and 4 through 9 repeat presets 2 and 4 through 9 of getDefaultStyle, while the
		// '#b#' prefix of case 3 appears only here. Editing the presets does not change this
		// output.
		System.out.println("===============2===============\n");
		render = ScriptureCopyUtil.render(initCopyData(),
				new ScriptureCopyTemplate().setBody("#fn##s#")
						.setSuffix(" (#b# #c#:#vl# #tm#)"));
		System.out.println(render);
		// Each case rebuilds the models with initCopyData(), so whatever render might change in
		// one list does not carry into the next case.
		System.out.println("=============3=================\n");
		render = ScriptureCopyUtil.render(initCopyData(),
				new ScriptureCopyTemplate().setPrefix("#b#")
						.setBody("#n##c#:#v# #s#"));
		System.out.println(render);
		System.out.println("=============4=================\n");
		render = ScriptureCopyUtil.render(initCopyData(),
				new ScriptureCopyTemplate()
						.setPrefix("#b# #c#").setBody("#n##v#.#s#"));
		System.out.println(render);
		System.out.println("=============5=================\n");
		render = ScriptureCopyUtil.render(initCopyData(), new ScriptureCopyTemplate()
				.setPrefix("#b# #c##n#").setBody("#v#.#s#"));
		System.out.println(render);
		System.out.println("=============6=================\n");
		render = ScriptureCopyUtil.render(initCopyData(), new ScriptureCopyTemplate()
				.setPrefix("#b# #c#:#vl#").setBody("#n##s#"));
		System.out.println(render);
		System.out.println("=============7=================\n");
		render = ScriptureCopyUtil.render(initCopyData(),
				new ScriptureCopyTemplate().setBody("#fn##fn##b# #c#:#v##n##s#"));
		System.out.println(render);
		System.out.println("=============8=================\n");
		render = ScriptureCopyUtil.render(initCopyData(), new ScriptureCopyTemplate()
				.setBody("#fn#【#bm# #c#:#v#】#s#"));
		System.out.println(render);
		System.out.println("=============9=================\n");
		render = ScriptureCopyUtil.render(initCopyData(), new ScriptureCopyTemplate()
				.setBody("#fn#【#b# #c#:#v#】#s#"));
		System.out.println(render);
	}

}
