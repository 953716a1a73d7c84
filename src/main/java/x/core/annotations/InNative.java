package x.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>
 * 如果一个函数定义Native函数编译自动生成给native使用，
 * 此函数命名请特意加上In，也就是InNative以区分
 * </p>
 */
@Retention(value = RetentionPolicy.SOURCE)
public @interface InNative {
}
