DROP TABLE IF EXISTS employee_role;
DROP TABLE IF EXISTS employee;
DROP TABLE IF EXISTS dept;
DROP TABLE IF EXISTS role;
CREATE TABLE dept (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) NOT NULL,
    create_time DATETIME,
    update_time DATETIME,
    del_flag BIGINT NOT NULL DEFAULT 0
);
CREATE TABLE role (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) NOT NULL,
    create_time DATETIME,
    update_time DATETIME,
    del_flag BIGINT NOT NULL DEFAULT 0
);
CREATE TABLE employee (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) NOT NULL,
    dept_id BIGINT,
    age INT,
    mobile VARCHAR(20),
    user_id BIGINT,
    create_time DATETIME,
    update_time DATETIME,
    del_flag BIGINT NOT NULL DEFAULT 0,
    UNIQUE KEY uk_employee_name (name, del_flag)
);
CREATE TABLE employee_role (
    employee_id BIGINT NOT NULL,
    role_id BIGINT NOT NULL
);
