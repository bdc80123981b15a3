/*
 * Type token that carries the full generic type List<NewBibleTextEntity>, so Gson can deserialize
 * JSON into that list.
 */
package com.calmenia.biblevip.home.catalog;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;

import java.util.List;

class CatalogCheckActivity$34 extends TypeToken<List<NewBibleTextEntity>> {}
