/*
 * Wraps a Spring XmlBeanFactory loaded from a classpath XML file and exposes bean lookup, type
 * queries and singleton teardown.
 */
package com.calnotro.framework.util;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

public class SpringContainer {
	private XmlBeanFactory beanFactory;
	
	@SuppressWarnings("deprecation")
	public SpringContainer(String beanCfgFile) {
		beanFactory = new XmlBeanFactory(new ClassPathResource(beanCfgFile));	
	}
	
	@SuppressWarnings("deprecation")
	public SpringContainer(String beanCfgFile, String properties) {
		beanFactory = new XmlBeanFactory(new ClassPathResource(beanCfgFile));
		// Placeholders in bean definitions are filled from the given classpath properties file;
		// this post-processing runs before any bean is requested.
		PropertyPlaceholderConfigurer cfg = new PropertyPlaceholderConfigurer();
		cfg.setLocation(new ClassPathResource(properties));
		cfg.postProcessBeanFactory(beanFactory);
	}
	
	public Object getBean(String beanName) {
		// Any lookup failure is printed and reported as null.
		try {
			return beanFactory.getBean(beanName);
		} catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	public void destroy(){
		beanFactory.destroySingletons();
	}
	
	public String[] getBeanNamesForType(Class type) {
		return beanFactory.getBeanNamesForType(type);
	}

	public XmlBeanFactory getBeanFactory() {
		return beanFactory;
	}
	
}
