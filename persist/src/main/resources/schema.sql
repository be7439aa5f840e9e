CREATE TABLE alert_config (id INT AUTO_INCREMENT PRIMARY KEY, receiver_email VARCHAR(255), receiver_mobile VARCHAR(255),
	active BOOLEAN);
CREATE TABLE alert_strategy (id INT AUTO_INCREMENT PRIMARY KEY, config_id INT, base_num INT, least_interval INT, send_limit INT,
	max_section INT, min_section INT, active BOOLEAN, deleted BOOLEAN DEFAULT FALSE);
CREATE TABLE alert_record (id INT AUTO_INCREMENT PRIMARY KEY, config_id INT, strategy_id INT, alert_time DATETIME, notified BOOLEAN);
CREATE TABLE alert_notify (id INT AUTO_INCREMENT PRIMARY KEY, config_id INT, stragety_id INT, create_time DATETIME);
