// Stand-in for the radiostreams library's IcyMetadata (not served): the stand-in reads none.
package com.mosteknoloji.radiostreams.core.radio;

public class IcyMetadata {
}
